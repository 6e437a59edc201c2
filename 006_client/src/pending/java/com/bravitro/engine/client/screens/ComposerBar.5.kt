package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppearanceSettings

object ComposerBar {

    /**
     * Builds the send handler from the current draft and status, then delegates layout to
     * ComposerActionRow.
     */
    @Composable
    private fun ActionBar(
        busy: Boolean,
        host: SessionHost,
        text: String,
        transcribing: Boolean,
        controller: SoftwareKeyboardController?,
        state: SessionDetailUiState,
        onCustom: () -> Unit,
        buttonHeight: Dp,
        containerColor: Color,
        modifier: Modifier,
    ) {
        // Sending is only offered when idle, allowed by the host, the draft has
        // text and no transcription is running.
        val onSend: (() -> Unit)? = if (!busy && host.canSend() && text.isNotBlank() && !transcribing) {
            { submitDrawCommand(controller, host, text) }
        } else {
            // A null handler means no send action is handed to the row.
            null
        }
        ComposerActionRow(host, state, onCustom, modifier, onSend, buttonHeight, containerColor)
    }

    /**
     * Chooses the hint text for the empty field, sized to the last width measured by InputField.
     */
    @Composable
    private fun Placeholder(
        state: SessionDetailUiState?,
        panel: ComposerPanelState,
        question: QuizQuestionState?,
        busy: Boolean,
        compact: Boolean,
        availableWidthPx: MutableState<Int>,
    ) {
        // A quiz question shows its own answer prompt; otherwise the hint
        // follows the session's progress.
        val placeholder = when {
            // Order matters here. A question's prompt only wins when not busy, and busy wins over
            // every session-progress hint.
            question != null && !busy ->
                question.uiState.resolve(com.bravitro.engine.client.strings.UiString.COMPOSER_ANSWER_HINT)
            busy -> LocalStringResolver.current.resolve(
                com.bravitro.engine.client.strings.UiString.COMPOSER_STARTING
            )
            // A session that is working but already settled falls through to the panel-based hints
            // below.
            ComposerStatus.isWorking(state) && !ComposerStatus.isSettled(state) ->
                LocalStringResolver.current.resolve(
                    com.bravitro.engine.client.strings.UiString.COMPOSER_WORKING
                )
            panel == ComposerPanelState.COMPLETE ->
                LocalStringResolver.current.resolve(
                    com.bravitro.engine.client.strings.UiString.COMPOSER_FOLLOW_UP
                )
            else -> LocalStringResolver.current.resolve(
                com.bravitro.engine.client.strings.UiString.COMPOSER_PLACEHOLDER
            )
        }
        // Compact layouts allow the hint two lines, since the width there is narrower.
        ComposerHint(placeholder, availableWidthPx.value, if (compact) 2 else 1)
    }

    /**
     * Draft input with its key handling and size tracking. availableWidthPx and availableHeightDp
     * are written here during layout and read by the placeholder on later passes. The field is
     * disabled while transcribing.
     */
    @Composable
    private fun InputField(
        maxHeight: Dp,
        text: String,
        busy: Boolean,
        transcribing: Boolean,
        fewerLines: Boolean,
        focusRequester: FocusRequester,
        focusManager: androidx.compose.ui.focus.FocusManager,
        controller: androidx.compose.ui.platform.SoftwareKeyboardController?,
        host: SessionHost,
        onSubmit: () -> Unit,
        density: Density,
        state: SessionDetailUiState,
        panel: ComposerPanelState,
        question: QuizQuestionState?,
        compact: Boolean,
        availableWidthPx: MutableState<Int>,
        availableHeightDp: MutableState<Dp>,
        calibrated: MutableState<Boolean>,
        modifier: Modifier,
    ) {
        // TopStart keeps the field's own origin fixed, and the transcribing overlay below fills
        // this same box through matchParentSize.
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            ComposerTextField(
                value = text,
                onValueChange = host::onPromptDraftChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = maxHeight)
                    .testTag("engine.session.input_field")
                    .accessibilityLabel(LocalStringResolver.current.resolve(UiString.COMPOSER_PLACEHOLDER))
                    // Plain Enter submits a non-blank draft; Shift+Enter and
                    // other keys fall through to normal text entry.
                    .onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter &&
                            !event.isShiftPressed && text.isNotBlank()
                        ) {
                            // Enter on a non-blank draft is consumed even while busy. That means
                            // no newline gets inserted, and the submit is just skipped.
                            if (!busy) onSubmit()
                            true
                        } else {
                            // Returning false lets Shift+Enter, Enter on a blank draft and all
                            // other keys reach the field as normal input.
                            false
                        }
                    }
                    .focusRequester(focusRequester)
                    // Track the field's width and the smallest height it has
                    // been measured at.
                    .onSizeChanged {
                        availableWidthPx.value = it.width
                        val measuredHeight = with(density) { it.height.toDp() }
                        // The first measurement is always taken, whatever the starting height.
                        // After that the height only ever goes down, so growth as the draft wraps
                        // onto more lines never raises it. The width, in contrast, follows every
                        // measurement.
                        if (!calibrated.value || measuredHeight < availableHeightDp.value) {
                            availableHeightDp.value = measuredHeight
                            calibrated.value = true
                        }
                    },
                placeholder = {
                    Placeholder(
                        state,
                        panel,
                        question,
                        busy,
                        compact,
                        availableWidthPx,
                    )
                },
                enabled = !transcribing,
                minLines = 1,
                maxLines = if (fewerLines) 5 else 8,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        controller?.hide()
                        focusManager.clearFocus()
                    },
                ),
                textStyle = MaterialTheme.typography.bodyLarge,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    disabledBorderColor = Color.Transparent,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                ),
                shape = inputShape,
            )

            if (transcribing) {
                // Covers the field while speech recognition is in flight.
                Surface(
                    modifier = Modifier
                        .matchParentSize()
                        .testTag("engine.session_detail.transcribing"),
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                    shape = inputShape,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(end = 10.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            strokeWidth = 2.dp,
                        )
                        Text(
                            text = LocalStringResolver.current.resolve(
                                com.bravitro.engine.client.strings.UiString.COMPOSER_TRANSCRIBING
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }

    /**
     * Works like a toggle on the speed controls. When busy, the keyboard is hidden and focus
     * cleared before forwarding, and the controls end up open. When idle, closed controls forward
     * and then open. Open controls only close, without forwarding.
     */
    private fun handleSubmit(
        busy: Boolean,
        controller: androidx.compose.ui.platform.SoftwareKeyboardController?,
        focusManager: androidx.compose.ui.focus.FocusManager,
        forward: () -> Unit,
        speedControlsOpen: State<Boolean>,
    ) {
        if (busy) {
            controller?.hide()
            focusManager.clearFocus()
        }
        if (busy || !speedControlsOpen.value) {
            forward()
        }
        // This must run after the checks above, which read the old value. With busy=false and
        // open=true it stores false; in every other case it stores true.
        AppearanceSettings.setSpeedControlsOpen(busy || !speedControlsOpen.value)
    }
}
