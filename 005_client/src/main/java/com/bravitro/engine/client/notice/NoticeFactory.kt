package com.bravitro.engine.client.notice

import com.bravitro.engine.api.error.FailureKind2
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.isSignInUnreachable
import com.bravitro.engine.client.screens.ScreensFailureMapper
import com.bravitro.engine.client.screens.SessionFailure
import com.bravitro.engine.client.screens.errorCode
import com.bravitro.engine.client.strings.EffortLabels
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * Typed builders projecting a failure onto a [UserNotice].
 *
 * Message text is carried as a [BannerText.Resource] string id wherever possible and
 * resolved later with the active [StringResolver]. Literal text is only used for a
 * non-blank exception message ([messageFor]) and for text already resolved by
 * [ScreensFailureMapper] ([fromRunFailure]).
 */
object NoticeFactory {
    // ── Transport / thrown exceptions ────────────────────────────

    /**
     * Build a notice from a single thrown [error] under a caller-chosen stable
     * [key]. The tone comes from the error category: [FailureKind2.TRANSIENT]
     * or an unreachable sign-in → [NoticeKind.Warning], everything else →
     * [NoticeKind.Error].
     *
     * The caller owns [key] for dedupe, and the [fallback] line used when the
     * error carries no usable message.
     */
    fun fromException(
        error: Throwable,
        key: String,
        fallback: UiText = UiText.ACTION_FAILED_TRY_AGAIN,
        title: BannerText? = null,
        actions: List<NoticeAction> = emptyList(),
    ): UserNotice {
        val coded = error as? ApiException
        val category = coded?.errorCode?.category
        // A sign-in that cannot reach the server is a warning even when the error is not an
        // ApiException, since category is then null.
        val kind = if (category == FailureKind2.TRANSIENT || isSignInUnreachable(error)) {
            NoticeKind.Warning // retriable or unreachable
        } else {
            NoticeKind.Error
        }
        return UserNotice(
            key = key,
            kind = kind,
            message = messageFor(error, fallback),
            title = title,
            actions = actions,
        )
    }

    /**
     * Resolve the user-facing message for a thrown [error], most specific first:
     *  1. an unreachable sign-in → [UiText.OFFLINE_TITLE].
     *  2. a non-blank [Throwable.message] → returned as-is as literal text.
     *  3. otherwise the [fallback] string id.
     */
    fun messageFor(error: Throwable, fallback: UiText = UiText.ACTION_FAILED_TRY_AGAIN): BannerText = when {
        // The unreachable check runs first so an offline failure shows the offline title rather
        // than its raw exception message.
        isSignInUnreachable(error) -> BannerText.Resource(UiText.OFFLINE_TITLE)
        // The non-blank check above guarantees the message is non-null here, so the assertion
        // cannot throw.
        !error.message.isNullOrBlank() -> BannerText.Plain(error.message!!)
        else -> BannerText.Resource(fallback)
    }

    // ── Coded failures — the error code is never shown as text ──

    /**
     * Build a notice from a structured [code]. The message comes from
     * [EffortLabels]; codes it does not know fall back to
     * [UiText.RPC_ERROR_GENERIC]. A retriable category is a
     * [NoticeKind.Warning]; everything else is a [NoticeKind.Error].
     */
    fun fromErrorCode(
        code: ErrorCode,
        key: String,
        actions: List<NoticeAction> = emptyList(),
    ): UserNotice {
        val kind = if (code.category == FailureKind2.TRANSIENT) {
            NoticeKind.Warning
        } else {
            NoticeKind.Error
        }
        // Codes without a label never surface the code itself; they fall back to the generic line.
        val uiText = EffortLabels.fromCode(code) ?: UiText.RPC_ERROR_GENERIC
        return UserNotice(key = key, kind = kind, message = BannerText.Resource(uiText), actions = actions)
    }

    /**
     * Project a [SessionFailure] onto a notice: reconnecting is a
     * [NoticeKind.Warning], paused live updates are [NoticeKind.Info], anything
     * else is a [NoticeKind.Error].
     */
    fun fromRunOutcome(
        failure: SessionFailure,
        key: String,
        actions: List<NoticeAction> = emptyList(),
    ): UserNotice {
        // Only reconnecting and paused live updates soften the tone; every other failure shows as
        // an error.
        val kind = when (failure) {
            is SessionFailure.Reconnecting -> NoticeKind.Warning
            is SessionFailure.LiveUpdatesPaused -> NoticeKind.Info
            else -> NoticeKind.Error
        }
        // The message id comes from the failure itself, so unknown failures rely on the mapping in
        // errorCode.
        val messageId = failure.errorCode
        return UserNotice(
            key = key,
            kind = kind,
            message = BannerText.Resource(messageId),
            actions = actions,
            autoDismissMs = null,
        )
    }

    /**
     * Build an in-feed notice for a run failure. The message is the text
     * resolved by [ScreensFailureMapper] or, if there is none,
     * [UiText.REQUEST_DID_NOT_FINISH]. The notice always uses the fixed
     * [RUN_FAILURE_ID] key.
     */
    fun fromRunFailure(text: String?, kind: FailureKind?, resolver: StringResolver): UserNotice {
        val resolved = ScreensFailureMapper.resolveMessage(text, kind, resolver)
        // Text from the mapper is already resolved, so it is carried as a literal rather than
        // resolved again.
        val message = if (resolved != null) {
            BannerText.Plain(resolved)
        } else {
            BannerText.Resource(UiText.REQUEST_DID_NOT_FINISH)
        }
        // A usage pushback is informational, not an error.
        val level = when {
            ScreensFailureMapper.isUsageExhausted(kind) -> NoticeKind.Info
            else -> NoticeKind.Error
        }
        // Every run failure shares one key, so a new failure replaces the previous one instead of
        // stacking.
        return UserNotice(
            key = RUN_FAILURE_ID,
            kind = level,
            message = message,
            presentation = NoticePresentation.InFeed,
        )
    }

    /**
     * A [NoticeKind.Warning] with the [UiText.OFFLINE_TITLE] message and a
     * single Retry [NoticeAction] that calls [onRetry].
     */
    fun withRetry(key: String, onRetry: () -> Unit): UserNotice = UserNotice(
        key = key,
        kind = NoticeKind.Warning,
        message = BannerText.Resource(UiText.OFFLINE_TITLE),
        actions = listOf(NoticeAction(label = UiText.RETRY, onClick = onRetry)),
        autoDismissMs = null,
    )

    /**
     * Shared key for all in-feed run failures; changing it affects dedupe of existing notices.
     */
    private const val RUN_FAILURE_ID = "run.failure"
}
