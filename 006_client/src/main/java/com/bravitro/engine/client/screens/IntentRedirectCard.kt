package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag

import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.CoderIcon
import com.bravitro.engine.client.theme.ImageIcon
import com.bravitro.engine.client.theme.NewChatIcon
import com.bravitro.engine.client.theme.SongIcon
import com.bravitro.engine.client.theme.SpeechIcon

/** `Redirect`'s primary verb. */
fun RedirectTarget.toRedirectAction(): UiString = when (this) {
    // The when has no else branch, so adding a RedirectTarget fails to compile until this, the
    // declined phrase and the icon all map it.
    RedirectTarget.IMAGE -> UiString.REDIRECT_IMAGE
    RedirectTarget.SONG -> UiString.REDIRECT_SONG
    RedirectTarget.SPEECH -> UiString.REDIRECT_SPEECH
    RedirectTarget.CODER_APP -> UiString.REDIRECT_CODER
    RedirectTarget.NEW_CHAT -> UiString.REDIRECT_NEW_TOPIC
}

/** The destination "open" label (null for IMAGE and CODER_APP). */
fun RedirectTarget.toOpenAction(): UiString? = when (this) {
    // The else branch lets a new target compile without a case here, and it then silently gets no
    // open button.
    RedirectTarget.SONG -> UiString.REDIRECT_OPEN_SONG
    RedirectTarget.SPEECH -> UiString.REDIRECT_OPEN_SPEECH
    RedirectTarget.NEW_CHAT -> UiString.NEW_CHAT
    else -> null
}

/** The declined phrase for this Redirect. */
fun RedirectTarget.toDeclinedAction(): UiString = when (this) {
    RedirectTarget.IMAGE -> UiString.DECLINED_REDIRECT_IMAGE
    RedirectTarget.SONG -> UiString.DECLINED_REDIRECT_SONG
    RedirectTarget.SPEECH -> UiString.DECLINED_REDIRECT_SPEECH
    // CODER_APP and NEW_CHAT have no separate declined string and reuse their redirect verb.
    RedirectTarget.CODER_APP -> UiString.REDIRECT_CODER
    RedirectTarget.NEW_CHAT -> UiString.REDIRECT_NEW_TOPIC
}

/** The icon for a Redirect. */
private fun RedirectTarget.getRedirectIcon(): ImageVector = when (this) {
    RedirectTarget.IMAGE -> Icons.Outlined.ImageIcon
    RedirectTarget.SONG -> Icons.Outlined.SongIcon
    RedirectTarget.SPEECH -> Icons.Outlined.SpeechIcon
    RedirectTarget.CODER_APP -> Icons.Outlined.CoderIcon
    RedirectTarget.NEW_CHAT -> Icons.Outlined.NewChatIcon
}

/**
 * The Intent-Redirect offer: asks if the user wants to take the prompt to
 * another target. Renders as a StatusPanel with an "open" action (only when
 * [onOpen] is given and the target has an open label), a run-anyway /
 * keep-here action, and dismiss.
 *
 * @param runAnywayLabel spliced into the run-anyway string (the NEW_CHAT flow
 * ignores it — its keep-here label stands alone).
 */
@Composable
fun IntentRedirectCard(
    target: RedirectTarget,
    runAnywayLabel: String,
    onOpen: (() -> Unit)?,
    onRunAnyway: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val resolver: StringResolver = LocalStringResolver.current
    StatusPanel(
        tone = BannerTone.Neutral,
        icon = target.getRedirectIcon(),
        text = resolver.resolve(target.toRedirectAction()),
        modifier = modifier.testTag("engine.session.intent_redirect"),
    ) {
        val open = target.toOpenAction()
        // Both are required. A caller that passes onOpen for IMAGE or CODER_APP still gets no open
        // button, because those targets have no open label.
        if (onOpen != null && open != null) {
            val colors = AccentControls.button()
            // NEW_CHAT buttons carry new_topic test tags rather than intent_redirect ones. UI
            // tests locate them by these exact strings.
            Button(
                onClick = onOpen,
                modifier = Modifier
                    .hoverHandCursor()
                    .testTag(
                        if (target == RedirectTarget.NEW_CHAT)
                            "engine.session.new_topic.new_chat"
                        else
                            "engine.session.intent_redirect.open",
                    ),
                colors = colors,
            ) {
                Text(resolver.resolve(open))
            }
        }
        // Always shown, even without an open button, so the user can keep the prompt on the
        // current target.
        OutlinedButton(
            onClick = onRunAnyway,
            modifier = Modifier
                .hoverHandCursor()
                .testTag(
                    if (target == RedirectTarget.NEW_CHAT)
                        "engine.session.new_topic.keep_here"
                    else
                        "engine.session.intent_redirect.run_anyway",
                ),
        ) {
            Text(
                // NEW_CHAT's keep-here label is fixed; the other targets
                // splice the run-anyway label into their string.
                if (target == RedirectTarget.NEW_CHAT)
                    resolver.resolve(UiString.REDIRECT_KEEP_HERE)
                else
                    resolver.resolve(UiString.REDIRECT_RUN_ANYWAY, runAnywayLabel),
            )
        }
        // Dismiss is always rendered, so the panel can be closed whatever the target.
        TextButton(
            onClick = onDismiss,
            modifier = Modifier
                .hoverHandCursor()
                .testTag("engine.session.intent_redirect.dismiss"),
        ) { Text(resolver.resolve(UiString.DISMISS)) }
    }
}
