/*
 * Builds Notice cards from several kinds of failure: thrown exceptions, error codes, session
 * phases and run failures, plus a fixed offline card with a retry action. Each entry point picks a
 * NoticeLevel from the failure. It then builds an Alert, either from raw text through
 * Alert.Builder or from a UiString key through Alert.ActionMessage. Finally it wraps that Alert
 * with the caller's key and actions. In fromException and fromErrorCode an offline category yields
 * Warning.
 */
package com.bravitro.engine.client.notice2

import com.bravitro.engine.api.error.ErrorCategory
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.client.net.isSignInUnreachable
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.screens.FailureActions
import com.bravitro.engine.client.screens.SessionPhase
import com.bravitro.engine.client.screens.toMessageKey
import com.bravitro.engine.client.strings.BundleFactory
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Maps engine failures to card-based [Notice]s.
 */
object ErrorMapper {
    /**
     * Every card built by fromRunFailure carries this same key, whatever the failure detail.
     */
    private const val RUN_FAILURE_KEY = "run.failure"

    /** Offline failures become warnings; all other failures become errors. */
    fun fromException(
        e: Throwable,
        key: String,
        fallbackKey: UiString = UiString.ACTION_FAILED_TRY_AGAIN,
        title: Alert? = null,
        actions: List<AlertAction> = emptyList(),
    ): Notice {
        // Null when e is not an ApiException or has no error code; the offline test below still
        // covers those cases.
        val kind = (e as? ApiException)?.errorCode?.category
        val level = when {
            // Either signal is enough: an ApiException in the Offline category, or any throwable
            // that isSignInUnreachable reports as offline, becomes a Warning.
            kind == ErrorCategory.Offline || isSignInUnreachable(e) -> NoticeLevel.Warning
            else -> NoticeLevel.Error
        }
        return Notice(
            key = key,
            kind = level,
            message = e.textForError(fallbackKey),
            title = title,
            actions = actions,
        )
    }

    /** Render an exception as localized text, preferring [UiString.OFFLINE_TITLE] for offline failures. */
    fun Throwable.textForError(fallbackKey: UiString = UiString.ACTION_FAILED_TRY_AGAIN): Alert {
        // Checked before the message, so an offline exception that carries its own text still
        // shows OFFLINE_TITLE.
        if (isSignInUnreachable(this)) {
            return Alert.ActionMessage(UiString.OFFLINE_TITLE)
        }
        val rawMessage = message
        // A null, empty or whitespace-only message skips raw text and falls through to
        // fallbackKey.
        if (!rawMessage.isNullOrBlank()) {
            return Alert.Builder(rawMessage)
        }
        return Alert.ActionMessage(fallbackKey)
    }

    /** Map a coded failure onto a card, reusing the shared code→string resolution. */
    fun fromErrorCode(code: ErrorCode, key: String, actions: List<AlertAction> = emptyList()): Notice {
        val level = when (code.category) {
            ErrorCategory.Offline -> NoticeLevel.Warning
            else -> NoticeLevel.Error
        }
        // When BundleFactory has no string for this code, the card shows RPC_ERROR_GENERIC.
        val key2 = BundleFactory.forCode(code) ?: UiString.RPC_ERROR_GENERIC
        val message = Alert.ActionMessage(key2)
        return Notice(key = key, kind = level, message = message, actions = actions)
    }

    /** Map a session failure phase to card severity. */
    fun fromFailure(phase: SessionPhase, key: String, actions: List<AlertAction> = emptyList()): Notice {
        // Any phase that is neither a WarningState nor an InfoState becomes an Error.
        val level = when (phase) {
            is SessionPhase.WarningState -> NoticeLevel.Warning
            is SessionPhase.InfoState -> NoticeLevel.Info
            else -> NoticeLevel.Error
        }
        // The text comes only from the phase through toMessageKey, and no exception text is used.
        val message = Alert.ActionMessage(toMessageKey(phase))
        return Notice(key = key, kind = level, message = message, actions = actions)
    }

    /**
     * The in-feed run-failure card. Shows the resolved failure detail when there is one, else
     * [UiString.REQUEST_DID_NOT_FINISH]; usage exhaustion is shown as info instead of an error.
     */
    fun fromRunFailure(modelError: String?, reason: FailureKind?, strings: StringResolver): Notice {
        // A null result means no detail could be resolved, so the card shows the
        // REQUEST_DID_NOT_FINISH key instead.
        val detail = FailureActions.resolveMessage(modelError, reason, strings)
        val text: Alert = if (detail != null) {
            Alert.Builder(detail)
        } else {
            Alert.ActionMessage(UiString.REQUEST_DID_NOT_FINISH)
        }
        return Notice(
            key = RUN_FAILURE_KEY,
            kind = if (FailureActions.isUsageExhausted(reason)) NoticeLevel.Info else NoticeLevel.Error,
            message = text,
            presentation = CardPlacement.InFeed,
        )
    }

    /** Offline warning card with a retry action. */
    fun offlineWithRetry(key: String, onRetry: () -> Unit): Notice {
        // The single Retry action forwards straight to onRetry.
        val actions = listOf(
            AlertAction(UiString.RETRY, onClick = onRetry),
        )
        val message = Alert.ActionMessage(UiString.OFFLINE_TITLE)
        return Notice(key = key, kind = NoticeLevel.Warning, message = message, actions = actions)
    }
}
