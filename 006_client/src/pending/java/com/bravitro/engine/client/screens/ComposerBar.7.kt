package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.audio.ComposerCallbacks
import com.bravitro.engine.client.audio.ComposerEvents
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.Dimens2

// Row content of the composer bar: the action bar, the input field and the session controls,
// either stacked in a column or laid out side by side.
@Composable
private fun RowScope.composeBarRow(
    isStacked: Boolean,
    bottomPadding: Dp,
    density: Density,
    containerSizeState: MutableState<IntSize>,
    showActions: Boolean,
    host: SessionHost,
    prompt: String,
    isEnabled: Boolean,
    keyboardController: SoftwareKeyboardController?,
    details: SessionDetailUiState,
    onActionClick: () -> Unit,
    minFieldHeight: Dp,
    onSubmitField: () -> Unit,
    focusRequester: FocusRequester,
    autoFocus: Boolean,
    isMultiline: Boolean,
    focusManager: FocusManager,
    fieldSizeState: MutableState<IntSize>,
    fieldWidthState: MutableState<Int>,
    fieldHeightState: MutableState<Int>,
    question: QuizQuestionState?,
    panelState: ComposerPanelState,
    effortPickerEnabled: Boolean,
    effortLevel: EffortLevel,
    isStreaming: Boolean,
    isSending: Boolean,
    canSendState: State<Boolean>,
    onStop: () -> Unit,
    modelMenuEnabled: Boolean,
    callbacks: ComposerCallbacks,
    events: ComposerEvents,
    onModelMenuClick: () -> Unit,
    modelOptions: List<*>,
    selectedModelState: State<String>
) {
    val dimens = LocalSpacing.current
    // The action bar's height above the container's bottom edge. When stacked, it sits level with
    // the send button, so the button size counts instead of the bottom padding. With a
    // bottomPadding of 8.dp and a gapSize of 4.dp, the side-by-side rise is 1 + 8 + 4 = 13.dp.
    val actionBarRise = borderWidth + (if (isStacked) dimens.composerSendButtonSize else bottomPadding) + Dimens2.gapSize
    val containerSize = containerSizeState.value
    // The container width is measured in pixels, so it is converted to dp before being capped at
    // the compact breakpoint width.
    val menuMaxWidth = with(density) { containerSize.width.toDp() }.coerceAtMost(Breakpoints.widthCompact)
    // The menu opens above the action bar, shifted up by the container height minus the bar's rise.
    val menuOffset = DpOffset(
        -borderWidth,
        -(with(density) { containerSize.height.toDp() } - actionBarRise + dimens.spaceSmall)
    )

    // All three slots take their modifier from the caller, so both layouts below reuse the same
    // argument lists and differ only in placement.
    val actionBar: @Composable (Modifier) -> Unit = { modifier ->
        ComposerActionBar(
            showActions, host, prompt, isEnabled, keyboardController, details, onActionClick,
            menuMaxWidth, menuOffset, modifier
        )
    }
    val inputField: @Composable (Modifier) -> Unit = { modifier ->
        ComposerInputField(
            host, minFieldHeight, isEnabled, prompt, onSubmitField, focusRequester, density,
            autoFocus, isMultiline, keyboardController, focusManager, fieldSizeState,
            fieldWidthState, fieldHeightState, question, details, panelState, isStacked, modifier
        )
    }
    val sessionControls: @Composable (Modifier) -> Unit = { modifier ->
        ComposerSessionControls(
            effortPickerEnabled, effortLevel, isStreaming, isSending, keyboardController, focusManager,
            canSendState, onStop, modelMenuEnabled, callbacks, events, host, details, prompt, question,
            isEnabled, onModelMenuClick, onSubmitField, modelOptions, selectedModelState, modifier
        )
    }

    // Stacked: the field spans the full width on top, with the action bar and controls pushed to
    // opposite ends of a row below. The column takes weight 1f to fill the remaining width.
    if (isStacked) {
        Column(modifier = Modifier.weight(1f)) {
            inputField(Modifier.fillMaxWidth())
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                actionBar(Modifier)
                sessionControls(Modifier)
            }
        }
    } else {
        // Side by side: the action bar and controls share the bottom alignment and padding, so
        // they stay at the bottom edge when a multiline field grows taller.
        val modifier = Modifier.align(Alignment.Bottom).padding(bottom = bottomPadding)
        actionBar(modifier)
        inputField(Modifier.weight(1f))
        sessionControls(modifier)
    }
}

private val cornerShape = RoundedCornerShape(CornerRadius.xxl)
/**
 * Also used as the menu's horizontal offset and as part of actionBarRise.
 */
private val borderWidth: Dp = 1.dp
private const val contentSpacing = 12f
