/*
 * Translates a session's terminal class into what the UI shows for it: a label key, an icon, a
 * banner tone and a notification key, bundled in a TerminalPresentation.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.cancelled
import com.bravitro.engine.client.theme.expired
import com.bravitro.engine.client.theme.failed

/** Maps a session's terminal class to its presentation. */
fun toPresentation(stc: SessionTerminalClass): TerminalPresentation = when (stc) {
    SessionTerminalClass.SUCCEEDED -> TerminalPresentation(
        UiString.SESSION_TERMINAL_COMPLETE,
        Icons.Outlined.CheckCircle,
        BannerTone.Complete,
        UiString.NOTIFY_READY,
    )
    // FAILED and CANCELLED reuse the chat status labels, and all three non-success outcomes share
    // the NOTIFY_STOPPED notification.
    SessionTerminalClass.FAILED -> TerminalPresentation(
        UiString.CHAT_STATUS_FAILED,
        Icons.Outlined.failed,
        BannerTone.Failed,
        UiString.NOTIFY_STOPPED,
    )
    // Cancelled and expired sessions both use the neutral tone; only FAILED gets the failed tone.
    SessionTerminalClass.CANCELLED -> TerminalPresentation(
        UiString.CHAT_STATUS_STOPPED,
        Icons.Outlined.cancelled,
        BannerTone.Neutral,
        UiString.NOTIFY_STOPPED,
    )
    SessionTerminalClass.EXPIRED -> TerminalPresentation(
        UiString.SESSION_TERMINAL_EXPIRED,
        Icons.Outlined.expired,
        BannerTone.Neutral,
        UiString.NOTIFY_STOPPED,
    )
}
