package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/** Maps a [SessionFailure] to its stable [UiText] key; [message] resolves that key to the current locale. */
public val SessionFailure.errorCode: UiText
    get() = when (this) {
        // The when has no else branch, so adding a SessionFailure case fails to compile until it
        // gets a key here.
        SessionFailure.Reconnecting -> UiText.CONNECTION_RECONNECTING
        SessionFailure.LiveUpdatesPaused -> UiText.LIVE_UPDATES_PAUSED
        SessionFailure.Disconnected -> UiText.CONNECTION_LOST_TITLE
        is SessionFailure.ServerError -> UiText.CONNECTION_SERVER_ERROR
        is SessionFailure.ActionFailed -> when (action) {
            SessionFailure.ActionFailed.ActionKind.SEND -> UiText.ACTION_SEND_FAILED
            SessionFailure.ActionFailed.ActionKind.ABORT -> UiText.ACTION_ABORT_FAILED
        }
        is SessionFailure.InternalError -> UiText.INTERNAL_ERROR
        SessionFailure.AccessRefused -> UiText.SESSION_ACCESS_REFUSED
    }

/**
 * The localized message for a [SessionFailure], resolved with the string resolver provided to the
 * current composition.
 */
@Composable
public fun SessionFailure.message(): String = LocalStringResolver.current.resolve(errorCode)
