package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.audio.ComposerCallbacks
import com.bravitro.engine.client.audio.ComposerEvents
import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens

/**
 * The row along the bottom of the composer: the effort toggle with its slim effort slider, the
 * microphone when voice input is available, and then either the abort button (a running session
 * with no draft and no continue control) or the send button.
 */
@Composable
private fun SessionControlsRow(
    toggleVisible: Boolean,
    level: EffortLevel?,
    expanded: Boolean,
    dismissKeyboardOnToggle: Boolean,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    imeVisible: State<Boolean>,
    onToggleEffort: () -> Unit,
    toggleEnabled: Boolean,
    voiceInput: ComposerCallbacks,
    permissions: ComposerEvents,
    messages: MessageHost,
    session: ComposerSession,
    text: String,
    continueControl: ContinueControl?,
    locked: Boolean,
    onAbort: () -> Unit,
    onSend: () -> Unit,
    effortLevels: List<EffortLevel>,
    micHeld: State<Boolean>,
    modifier: Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val strings = LocalStringResolver.current
        if (toggleVisible) {
            val displayLevel = shownSpeed(level)
            // A null shown level is announced as automatic effort.
            val levelLabel = displayLevel?.let { levelDescription(it, strings) }
                ?: strings.resolve(UiString.EFFORT_AUTO)
            val toggleLabel = strings.resolve(
                if (expanded) UiString.EFFORT_CONTROLS_HIDE else UiString.EFFORT_CONTROLS_SHOW,
            )
            // announces the toggle's action together with the current effort level
            val toggleDescription = strings.resolve(UiString.A11Y_LABEL_WITH_VALUE, toggleLabel, levelLabel)
            // The same lambda backs the click and the expand/collapse accessibility actions, so
            // both hide the keyboard the same way. The keyboard is hidden and focus cleared only
            // when the caller asks for it and the keyboard is showing.
            val onToggle = {
                if (dismissKeyboardOnToggle && imeVisible.value) {
                    keyboardController?.hide()
                    focusManager.clearFocus()
                }
                onToggleEffort()
            }
            IconButton(
                onClick = onToggle,
                modifier = Modifier
                    .size(Dimens.dec2)
                    .testTag("engine.session_detail.effort_toggle")
                    .semantics(mergeDescendants = false) {
                        contentDescription = toggleDescription
                        // the toggle's accessibility action follows the current disclosure state
                        if (expanded) {
                            collapse {
                                onToggle()
                                true
                            }
                        } else {
                            expand {
                                onToggle()
                                true
                            }
                        }
                    },
                enabled = toggleEnabled,
            ) {
                // position of the shown level within the available levels, from 0 to 1
                val fraction = displayLevel
                    ?.let { effortLevels.indexOf(it) }
                    ?.takeIf { it >= 0 }
                    ?.let { it.toFloat() / effortLevels.lastIndex.coerceAtLeast(1) }
                // With 4 levels, showing the third (index 2) gives 2/3. The divisor is at least 1,
                // so a single level gives 0 rather than dividing by zero. The fraction is null
                // when no level is shown or the level is not in the list.
                EffortSlider(fraction, effortLevels.size)
            }
        }
        if (voiceInput.voiceAvailable()) {
            // Resolved here, during composition, because the permission callback runs outside it
            // and cannot read the strings local.
            val micLabel = strings.resolve(UiString.VOICE_MIC_PERMISSION_NEEDED)
            IconButton(
                onClick = {
                    permissions.requestMicPermission { granted ->
                        if (granted) {
                            startDictation(messages, voiceInput)
                        } else {
                            // on refusal, offer to ask for the permission once more
                            messages.show(micLabel, onAction = {
                                permissions.requestMicPermission { grantedOnRetry ->
                                    if (grantedOnRetry) {
                                        // A second refusal ends silently, with no further message,
                                        // so the user is asked at most twice per tap.
                                        startDictation(messages, voiceInput)
                                    }
                                }
                            })
                        }
                    }
                },
                modifier = Modifier
                    .size(Dimens.dec2)
                    .testTag("engine.session_detail.mic"),
                enabled = !isActive(micHeld),
            ) {
                Icon(
                    imageVector = Icons.Outlined.Mic,
                    contentDescription = null,
                )
            }
        }
        // Abort takes the send button's place only while a connected session is still running and
        // there is nothing to send or continue. Typing any non-blank text brings the send button
        // back.
        val showAbort = ComposerStatus.isConnected(session) &&
            !ComposerStatus.isDone(session) &&
            text.isBlank() &&
            continueControl == null
        // While any session action is pending, abort stays disabled, so repeated taps cannot queue
        // more aborts.
        val actionIdle = session.actionInFlight == null
        // Whitespace-only drafts count as blank, so they cannot be sent.
        val canSubmit = !locked && text.isNotBlank()
        when {
            showAbort -> {
                val abortColors = IconButtonDefaults.iconButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                )
                IconButton(
                    onClick = { onAbort() },
                    modifier = CursorModifiers.hoverHandCursor(
                        modifier = Modifier.size(Dimens.dec2),
                        enabled = actionIdle,
                    ).testTag("engine.session_detail.abort"),
                    enabled = actionIdle,
                    colors = abortColors,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Stop,
                        contentDescription = null,
                    )
                }
            }
            else -> {
                // color schemes with stripes use their own control colors for the send button;
                // the others use the theme primary
                val colorScheme = LocalColorScheme.current
                val sendColors = if (colorScheme.hasStripes) {
                    IconButtonDefaults.iconButtonColors(
                        containerColor = colorScheme.controlContainer,
                        contentColor = colorScheme.control,
                    )
                } else {
                    IconButtonDefaults.iconButtonColors(
                        contentColor = MaterialTheme.colorScheme.primary,
                    )
                }
                IconButton(
                    onClick = onSend,
                    modifier = CursorModifiers.hoverHandCursor(
                        modifier = Modifier.size(Dimens.dec2),
                        enabled = canSubmit,
                    ).testTag("engine.session_detail.prompt_send"),
                    enabled = canSubmit,
                    colors = sendColors,
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Send,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}
