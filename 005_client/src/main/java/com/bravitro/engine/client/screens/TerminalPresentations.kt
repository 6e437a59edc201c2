/*
 * Maps each way a session can end to what the UI shows for it. Callers pass the outcome to
 * presentationFor and get back a TerminalPresentation holding a label, an icon, a RunStatus tone
 * and notification text. No state is kept between calls.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.expiredIcon
import com.bravitro.engine.client.theme.failedIcon
import com.bravitro.engine.client.theme.stoppedIcon

/**
 * The presentation a [SessionTerminalClass] outcome renders as: its label, icon, tone and
 * notification text. A cancel or an expiry is a neutral ending, so neither takes the failure tone.
 */
object TerminalPresentations {
/**
 * The when has no else branch, so a new SessionTerminalClass value must get a branch here before
 * this compiles.
 */
fun presentationFor(stc: SessionTerminalClass): TerminalPresentation =
    when (stc) {
        // Only success uses the ready notification and the Complete tone.
        SessionTerminalClass.SUCCEEDED ->
            TerminalPresentation(
                label = UiText.SESSION_TERMINAL_COMPLETE,
                icon = Icons.Outlined.CheckCircle,
                tone = RunStatus.Complete,
                notification = UiText.NOTIFY_READY,
            )
        // Failure shares the stopped notification with cancel and expiry, but only failure takes
        // the Failed tone.
        SessionTerminalClass.FAILED ->
            TerminalPresentation(
                label = UiText.CHAT_STATUS_FAILED,
                icon = Icons.Outlined.failedIcon,
                tone = RunStatus.Failed,
                notification = UiText.NOTIFY_STOPPED,
            )
        // Cancel reuses the chat's stopped status label, not a session-terminal label.
        SessionTerminalClass.CANCELLED ->
            TerminalPresentation(
                label = UiText.CHAT_STATUS_STOPPED,
                icon = Icons.Outlined.stoppedIcon,
                tone = RunStatus.Neutral,
                notification = UiText.NOTIFY_STOPPED,
            )
        // Expiry, unlike cancel, has its own session-terminal label.
        SessionTerminalClass.EXPIRED ->
            TerminalPresentation(
                label = UiText.SESSION_TERMINAL_EXPIRED,
                icon = Icons.Outlined.expiredIcon,
                tone = RunStatus.Neutral,
                notification = UiText.NOTIFY_STOPPED,
            )
    }
}
