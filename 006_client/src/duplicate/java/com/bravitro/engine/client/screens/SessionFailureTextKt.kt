/*
 * Turns a session phase into a localized message in two steps: toMessageKey picks a UiString key
 * for each phase, and the composable sessionFailureMessage resolves that key through the resolver
 * that LocalStringResolver provides in the current composition, so it can only be called from
 * composable code.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/** Maps a phase to the string key of its message. The exhaustive `when` forces a new phase to extend this mapping. */
fun SessionPhase.toMessageKey(): UiString = when (this) {
    is SessionPhase.Reconnecting -> UiString.CONNECTION_RECONNECTING
    is SessionPhase.Paused -> UiString.LIVE_UPDATES_PAUSED
    is SessionPhase.Lost -> UiString.CONNECTION_LOST_TITLE
    is SessionPhase.ServerError -> UiString.CONNECTION_SERVER_ERROR
    is SessionPhase.ActionFailed -> when (action) {
        SessionPhase.ActionFailed.Action.SEND -> UiString.ACTION_SEND_FAILED
        SessionPhase.ActionFailed.Action.ABORT -> UiString.ACTION_ABORT_FAILED
    }
    is SessionPhase.Failed -> UiString.INTERNAL_ERROR
    // Forbidden and Signin are matched by equality instead of type checks, unlike the other
    // branches.
    SessionPhase.Forbidden -> UiString.SESSION_ACCESS_REFUSED
    SessionPhase.Signin -> UiString.SIGN_IN_AGAIN_TO_CONTINUE
}

/**
 * Resolves the localized message for [phase] through the current string resolver.
 */
@Composable
fun sessionFailureMessage(phase: SessionPhase): String =
    LocalStringResolver.current.resolve(phase.toMessageKey())
