/*
 * Builds text fields that keep local edits through late caller updates and add a cut/copy/paste
 * popup opened by right-click or touch long-press. EditableTextField and EditableOutlinedTextField
 * each call rememberClipboardActions for the menu actions and rememberEchoTolerantValue for the
 * shown value. They then place the field and ClipboardMenu in one Box so the popup anchors to the
 * field. detectPointerPress sets the menu state open, and the menu closes again on dismiss or
 * after any item is clicked. Tab keys are turned into focus moves, and password fields get
 * browserSecretInput.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import com.bravitro.engine.client.theme.GlassDropdownMenu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * How long a touch must stay down, in milliseconds, before detectPointerPress counts it as a
 * long-press.
 */
private const val delayMillis: Long = 500

@Composable
fun rememberClipboardActions(
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean,
): ClipboardMenuState {
    // Clipboard reads and writes are suspend calls, so the actions below launch them in this
    // composition-bound scope, which is cancelled when the field leaves composition.
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // Launched coroutines resume after clipboard calls suspend, so they read these holders to get
    // the caller's newest text, callback and line mode, not the ones captured at launch.
    val latestValue = rememberUpdatedState(value)
    val latestOnChange = rememberUpdatedState(onValueChange)
    val latestSingleLine = rememberUpdatedState(singleLine)
    // Remembered so the menu stays open or closed across recompositions, even though the lambdas
    // and isEmpty below are rebuilt from the current value each time.
    val isMenuOpen = remember { mutableStateOf(false) }
    return ClipboardMenuState(
        cut = { copySelection(value, scope, clipboard, latestValue, latestOnChange) },
        copy = { copyToClipboard(value, scope, clipboard) },
        paste = { pasteFromClipboard(scope, clipboard, latestValue, latestOnChange, latestSingleLine) },
        isEmpty = value.isEmpty(),
        isOpen = isMenuOpen,
    )
}

private fun copySelection(
    value: String,
    scope: CoroutineScope,
    clipboard: Clipboard,
    latestValue: State<String>,
    latestOnChange: State<(String) -> Unit>,
) {
    // An empty field has nothing to cut, so no coroutine is launched.
    if (value.isEmpty()) return
    scope.launch {
        copySelectionCoroutine(clipboard, value, latestValue, latestOnChange)
    }
}

private fun copyToClipboard(value: String, scope: CoroutineScope, clipboard: Clipboard) {
    // Copying an empty field would only overwrite the clipboard with nothing, so it is skipped.
    if (value.isEmpty()) return
    scope.launch {
        copyTextCoroutine(clipboard, value)
    }
}

private fun pasteFromClipboard(
    scope: CoroutineScope,
    clipboard: Clipboard,
    latestValue: State<String>,
    latestOnChange: State<(String) -> Unit>,
    latestSingleLine: State<Boolean>,
) {
    // No empty check here, unlike cut and copy, so pasting into an empty field is allowed.
    scope.launch {
        pasteCoroutine(clipboard, latestValue, latestOnChange, latestSingleLine)
    }
}

fun Modifier.detectPointerPress(enabled: Boolean, onPress: () -> Unit): Modifier =
    pointerInput(enabled) {
        // pointerInput is keyed on enabled, so toggling it restarts this block, and a disabled
        // field installs no handler at all.
        if (!enabled) return@pointerInput
        // A secondary-button press opens the menu.
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                if (event.type == PointerEventType.Press && event.buttons.isSecondaryPressed) {
                    // The press is read in the Initial pass and consumed there, so the text field
                    // underneath does not also handle the right-click.
                    event.changes.forEach { it.consume() }
                    onPress()
                }
            }
        }
    }.pointerInput(enabled) {
        if (!enabled) return@pointerInput
        // A touch held for delayMillis opens the menu.
        awaitPointerEventScope {
            while (true) {
                val down = awaitPointerEvent(PointerEventPass.Initial)
                val change = down.changes.firstOrNull() ?: continue
                // Only touch presses start the long-press timer, so a mouse left-click never opens
                // the menu.
                if (down.type != PointerEventType.Press || change.type != PointerType.Touch) continue
                // Waits until every pointer is lifted. If that happens within delayMillis,
                // released is true. For example, lifting at 300 ms does nothing, while still
                // holding at 500 ms makes the timeout return null.
                val released = withTimeoutOrNull(delayMillis) {
                    do {
                        val event = awaitPointerEvent(PointerEventPass.Initial)
                    } while (event.changes.any { it.pressed })
                    true
                }
                // The touch events are not consumed, so the field still sees the press as usual.
                if (released == null) onPress()
            }
        }
    }

@Composable
fun ClipboardMenu(
    actions: ClipboardMenuState,
    enabled: Boolean,
    visualTransformation: VisualTransformation,
    keyboardOptions: KeyboardOptions,
) {
    // Unlike isPasswordField, any non-None transformation counts here, while NumberPassword with
    // no transformation does not.
    val isPassword =
        visualTransformation != VisualTransformation.None ||
            keyboardOptions.keyboardType == KeyboardType.Password

    GlassDropdownMenu(expanded = actions.isOpen, onDismissRequest = { actions.isOpen = false }) {
        // Only paste is offered for hidden text, so the menu never puts a secret on the clipboard.
        if (!isPassword) {
            // Cut changes the field, so it needs the field enabled as well as text to cut.
            DropdownMenuItem(
                text = EditableTextFieldConstants.CUT_TEXT,
                onClick = { actions.cut(); actions.isOpen = false },
                leadingIcon = EditableTextFieldConstants.CUT_ICON,
                enabled = enabled && !actions.isEmpty,
            )
            // Copy leaves the field unchanged, so it works on a disabled field too.
            DropdownMenuItem(
                text = EditableTextFieldConstants.COPY_TEXT,
                onClick = { actions.copy(); actions.isOpen = false },
                leadingIcon = EditableTextFieldConstants.COPY_ICON,
                enabled = !actions.isEmpty,
            )
        }
        DropdownMenuItem(
            text = EditableTextFieldConstants.PASTE_TEXT,
            onClick = { actions.paste(); actions.isOpen = false },
            leadingIcon = EditableTextFieldConstants.PASTE_ICON,
            enabled = enabled,
        )
    }
}

// Keeps local edits while the caller echoes them back, so a late echo does not reset the field.
@Composable
fun rememberEchoTolerantValue(
    value: String,
    onValueChange: (String) -> Unit,
): Pair<TextFieldValue, (TextFieldValue) -> Unit> {
    // Starts with the caret after the last character, e.g. "abc" gives TextRange(3).
    val current = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Texts already sent to the caller but not yet echoed back. This is a plain list, so changing
    // it never triggers recomposition.
    val pendingEcho = remember { mutableListOf<String>() }

    // Runs on every recomposition. For example, typing "a" then "ab" leaves pending ["a","ab"], so
    // a late echo of "a" is ignored and the field keeps "ab".
    if (value != current.value.text) {
        // A value never sent from here is an outside change. It replaces the text, puts the caret
        // at the end and drops stale echoes.
        if (value !in pendingEcho) {
            pendingEcho.clear()
            current.value = TextFieldValue(value, TextRange(value.length))
        }
    } else {
        // The caller has caught up with the shown text, so no earlier echo is still expected.
        pendingEcho.clear()
    }

    val latestOnValueChange = rememberUpdatedState(onValueChange)

    val display = current.value
    val onChange = { new: TextFieldValue ->
        val textChanged = new.text != current.value.text
        current.value = new
        if (textChanged) {
            // A caret or selection-only change updates current but does not call the caller, and
            // does not add a pending echo.
            pendingEcho.add(new.text)
            latestOnValueChange.value(new.text)
        }
    }
    return display to onChange
}

@Composable
fun EditableTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    textStyle: TextStyle = LocalTextStyle.current,
    colors: TextFieldColors = TextFieldDefaults.colors(),
) {
    // The clipboard actions use the caller's value, while the field shows the echo-tolerant copy.
    // The two differ only until echoes arrive.
    val clipboard = rememberClipboardActions(value, onValueChange, singleLine)
    val (displayValue, onDisplayChange) = rememberEchoTolerantValue(value, onValueChange)

    Box {
        // tabMovesFocus wraps the caller's modifier, so Tab always moves focus here, and this
        // field always fills the width.
        val base = modifier.fillMaxWidth().tabMovesFocus()
        val browserSafeModifier =
            base.then(if (isPasswordField(keyboardOptions, visualTransformation)) Modifier.browserSecretInput() else Modifier)
        // The pointer handlers run only while the field is enabled and isFocused() returns true.
        val isEnabled =
            if (enabled) {
                isFocused()
            } else {
                false
            }

        val pointerModifier =
            browserSafeModifier.detectPointerPress(enabled = isEnabled) { clipboard.isOpen = true }
        TextField(
            value = displayValue,
            onValueChange = onDisplayChange,
            modifier = pointerModifier,
            enabled = enabled,
            readOnly = false,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            colors = colors,
        )
        ClipboardMenu(
            actions = clipboard,
            enabled = enabled,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
        )
    }
}

@Composable
fun EditableOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    enabled: Boolean = true,
    singleLine: Boolean = false,
    isError: Boolean = false,
    readOnly: Boolean = false,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    textStyle: TextStyle = LocalTextStyle.current,
    colors: TextFieldColors? = null,
    shape: Shape? = null,
) {
    val clipboard = rememberClipboardActions(value, onValueChange, singleLine)
    val (displayValue, onDisplayChange) = rememberEchoTolerantValue(value, onValueChange)

    Box {
        // A null colors or shape resolves to the outlined defaults at composition, since the
        // parameter defaults are null.
        val resolvedColors = colors ?: OutlinedTextFieldDefaults.colors()
        val resolvedShape = shape ?: OutlinedTextFieldDefaults.shape

        // Unlike EditableTextField, the caller's modifier sets the width here.
        val base = modifier.tabMovesFocus()
        val browserSafeModifier =
            base.then(if (isPasswordField(keyboardOptions, visualTransformation)) Modifier.browserSecretInput() else Modifier)
        val isEnabled =
            if (enabled) {
                isFocused()
            } else {
                false
            }

        val pointerModifier =
            browserSafeModifier.detectPointerPress(enabled = isEnabled) { clipboard.isOpen = true }
        OutlinedTextField(
            value = displayValue,
            onValueChange = onDisplayChange,
            modifier = pointerModifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            shape = resolvedShape,
            colors = resolvedColors,
        )
        ClipboardMenu(
            actions = clipboard,
            enabled = enabled && !readOnly,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
        )
    }
}

/**
 * True for Password or NumberPassword keyboards, or a PasswordVisualTransformation. It only
 * decides whether browserSecretInput is added.
 */
private fun isPasswordField(
    keyboardOptions: KeyboardOptions,
    visualTransformation: VisualTransformation,
): Boolean =
    keyboardOptions.keyboardType == KeyboardType.Password ||
        keyboardOptions.keyboardType == KeyboardType.NumberPassword ||
        visualTransformation is PasswordVisualTransformation

@Composable
fun Modifier.tabMovesFocus(): Modifier {
    val focusManager = LocalFocusManager.current
    // Runs before the field gets the key, so Tab is handled here first.
    return onPreviewKeyEvent { event ->
        if (event.key != Key.Tab) return@onPreviewKeyEvent false
        // Both key-down and key-up of Tab are consumed, so no tab character is ever typed. Only
        // key-down moves focus, so each press moves it one step.
        if (event.type == KeyEventType.KeyDown) {
            val direction = if (event.isShiftPressed) FocusDirection.Previous else FocusDirection.Next
            focusManager.moveFocus(direction)
        }
        true
    }
}
