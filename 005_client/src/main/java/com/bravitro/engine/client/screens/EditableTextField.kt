/*
 * Wraps the Material3 TextField and OutlinedTextField with a clipboard dropdown, and keeps a local
 * text value that tolerates late echoes from the caller. Each field remembers its clipboard
 * actions and a local TextFieldValue. While focused, it gives a tap callback to two pointer-input
 * handlers, and that callback opens a GlassDropdownMenu by setting the shared isOpen flag. A menu
 * item runs one action, which launches a coroutine that reads the latest text, callback and line
 * mode through remembered State, and then closes the menu. User edits go up to the caller, and the
 * caller's value is checked against the edits still waiting for an echo on the next composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import com.bravitro.engine.client.theme.GlassDropdownMenu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val DELAY_MS = 500L

/**
 * Builds the menu state for one field. The open flag is kept across recompositions, and isEmpty is
 * worked out again from the current value on every call.
 */
@Composable
fun rememberClipboardActions(
    value: String,
    onValueChange: (String) -> Unit,
    singleLine: Boolean,
): EditMenuState {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // Keeping value, callback and line mode in remembered State lets a clipboard coroutine that
    // runs after a recomposition read the latest ones, not the ones captured at launch.
    val currentValue = rememberUpdatedState(value)
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    val currentSingleLine = rememberUpdatedState(singleLine)
    val open = remember { mutableStateOf(false) }
    // Keyed on value, so this lambda and the one below are rebuilt on each text change and always
    // capture the current text.
    val copyAction =
        remember(value, scope, clipboard, currentValue, currentOnValueChange) {
            { launchCopy(value, scope, clipboard, currentValue, currentOnValueChange) }
        }
    val cutAction = remember(value, scope, clipboard) { { launchCut(value, scope, clipboard) } }
    // Only stable objects are keys here, so the paste lambda survives text changes and reads text,
    // callback and line mode through their State at run time.
    val pasteAction =
        remember(scope, clipboard, currentValue, currentOnValueChange, currentSingleLine) {
            { launchPaste(scope, clipboard, currentValue, currentOnValueChange, currentSingleLine) }
        }
    val isEmpty = value.isEmpty()
    return EditMenuState(copyAction, cutAction, pasteAction, isEmpty, open)
}

/**
 * Adds two pointer-input blocks that both receive onTap. Because each block is keyed on enabled,
 * it restarts when focus toggles, and while disabled it returns at once and handles nothing.
 */
fun pointerTapHandler(
    modifier: Modifier,
    enabled: Boolean,
    onTap: () -> Unit,
): Modifier =
    modifier
        .pointerInput(enabled) {
            if (!enabled) return@pointerInput
            awaitPointerEventScope(SecondaryPressAwaiter(onTap))
        }
        .pointerInput(enabled) {
            if (!enabled) return@pointerInput
            awaitPointerEventScope(LongPressWatcher(onTap))
        }

/**
 * Shows the menu only while isOpen is true, and routes dismissal through dismissMenu so that
 * outside taps and item clicks clear the same flag.
 */
@Composable
fun ClipboardMenu(
    actions: EditMenuState,
    enabled: Boolean,
    visualTransformation: VisualTransformation,
    keyboardOptions: KeyboardOptions,
) {
    // Hidden or password text only offers paste, never copy or cut.
    val isSecret =
        visualTransformation != VisualTransformation.None || keyboardOptions.keyboardType == KeyboardType.Password
    val expanded = actions.isOpen
    val onDismiss = remember(actions) { { dismissMenu(actions) } }
    GlassDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        content = { ClipboardMenuItems(isSecret, enabled, actions, this) },
    )
}

/**
 * The item labelled cut needs enabled and non-empty text, and copy only needs non-empty text. For
 * example, a read-only outlined field showing "abc" gets enabled=false, so copy stays clickable
 * while cut and paste are greyed out.
 */
@Composable
private fun ClipboardMenuItems(
    isSecret: Boolean,
    enabled: Boolean,
    actions: EditMenuState,
    scope: ColumnScope,
) {
    if (!isSecret) {
        val cutEnabled = enabled && !actions.isEmpty
        // This onClick ends up calling actions.cut through copyAndDismiss, and the copy item below
        // ends up calling actions.copy through cutAndDismiss.
        val onCut = remember(actions) { { copyAndDismiss(actions) } }
        DropdownMenuItem(
            text = EditableTextFieldLambdas.cutText,
            onClick = onCut,
            leadingIcon = EditableTextFieldLambdas.defaultIcon,
            enabled = cutEnabled,
        )
        val copyEnabled = !actions.isEmpty
        val onCopy = remember(actions) { { cutAndDismiss(actions) } }
        DropdownMenuItem(
            text = EditableTextFieldLambdas.copyText,
            onClick = onCopy,
            leadingIcon = EditableTextFieldLambdas.altIcon,
            enabled = copyEnabled,
        )
    }
    val onPaste = remember(actions) { { pasteAndDismiss(actions) } }
    DropdownMenuItem(
        text = EditableTextFieldLambdas.pasteText,
        onClick = onPaste,
        leadingIcon = EditableTextFieldLambdas.otherIcon,
        enabled = enabled,
    )
}

/**
 * Keeps the field's own TextFieldValue so the selection survives. It also keeps a list of texts
 * already sent to the caller but not yet seen back as value.
 */
@Composable
fun rememberEchoTolerantValue(
    value: String,
    onValueChange: (String) -> Unit,
): Pair<TextFieldValue, (TextFieldValue) -> Unit> {
    val state = remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    val list = remember { ArrayList<String>() }
    // A caller value equal to the local text means every pending edit has landed, so the list is
    // emptied.
    if (value == readFieldValue(state).text) {
        list.clear()
    } else if (!list.contains(value)) {
        list.clear()
        writeFieldValue(state, TextFieldValue(value, TextRange(value.length)))
    }
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    val textValue = readFieldValue(state)
    val onChange =
        remember(list, currentOnValueChange) { { v: TextFieldValue -> onEchoValueChanged(list, state, currentOnValueChange, v) } }
    return textValue to onChange
}

/**
 * Every incoming value is stored so that selection-only moves take effect. Only a real text change
 * is recorded as pending and passed to the latest caller callback.
 */
private fun onEchoValueChanged(
    list: MutableList<String>,
    state: MutableState<TextFieldValue>,
    currentOnValueChange: State<(String) -> Unit>,
    value: TextFieldValue,
) {
    val changed = value.text != readFieldValue(state).text
    writeFieldValue(state, value)
    if (changed) {
        list.add(value.text)
        readCallback(currentOnValueChange).invoke(value.text)
    }
}

/**
 * Full-width filled variant. The field is never read-only, so the menu's enabled matches the
 * field's.
 */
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
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
) {
    val actions = rememberClipboardActions(value, onValueChange, singleLine)
    val (textFieldValue, onTextFieldValueChange) =
        rememberEchoTolerantValue(value, onValueChange)
    Box {
        // When the field is disabled the focus check is skipped and false is passed on, so the
        // pointer handlers stay inactive.
        val focused = if (enabled) FocusState2.rememberIsFocused() else false
        val onTap = remember(actions) { { showMenu(actions) } }
        TextField(
            value = textFieldValue,
            onValueChange = onTextFieldValueChange,
            modifier = pointerTapHandler(modifier.fillMaxWidth(), focused, onTap),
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
            maxLines = maxLines,
            minLines = minLines,
            colors = colors,
        )
        ClipboardMenu(actions, enabled, visualTransformation, keyboardOptions)
    }
}

/**
 * Outlined variant. Null colors and shape are resolved to the Material defaults during
 * composition.
 */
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
    val actions = rememberClipboardActions(value, onValueChange, singleLine)
    val (textFieldValue, onTextFieldValueChange) =
        rememberEchoTolerantValue(value, onValueChange)
    Box {
        val resolvedColors = colors ?: OutlinedTextFieldDefaults.colors()
        val resolvedShape = shape ?: OutlinedTextFieldDefaults.shape
        val focused = if (enabled) FocusState2.rememberIsFocused() else false
        val onTap = remember(actions) { { showOutlinedMenu(actions) } }
        OutlinedTextField(
            value = textFieldValue,
            onValueChange = onTextFieldValueChange,
            modifier = pointerTapHandler(modifier, focused, onTap),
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
        // A read-only field shows the menu as disabled, so only copy can stay active.
        ClipboardMenu(actions, enabled && !readOnly, visualTransformation, keyboardOptions)
    }
}

private fun dismissMenu(actions: EditMenuState) {
    // The menu's dismiss request and every item click both close it through isOpen.
    actions.isOpen = false
}

/**
 * Runs the cut action, then closes the menu even though the action's coroutine may still be
 * running.
 */
private fun copyAndDismiss(actions: EditMenuState) {
    actions.cut.invoke()
    actions.isOpen = false
}

private fun cutAndDismiss(actions: EditMenuState) {
    actions.copy.invoke()
    actions.isOpen = false
}

private fun pasteAndDismiss(actions: EditMenuState) {
    actions.paste.invoke()
    actions.isOpen = false
}

/**
 * Empty text launches nothing. Otherwise ClipboardWriter runs as the coroutine body with the
 * clipboard and the text captured when the lambda was built.
 */
private fun launchCut(text: String, scope: CoroutineScope, clipboard: Clipboard) {
    if (text.isNotEmpty()) {
        scope.launch(block = ClipboardWriter(clipboard, text))
    }
}

/**
 * Like launchCut, but ClipboardClearer also gets the text State and callback State, so it can read
 * and report the current text when it runs.
 */
private fun launchCopy(
    text: String,
    scope: CoroutineScope,
    clipboard: Clipboard,
    currentValue: androidx.compose.runtime.State<String>,
    currentOnValueChange: androidx.compose.runtime.State<(String) -> Unit>,
) {
    if (text.isNotEmpty()) {
        scope.launch(block = ClipboardClearer(clipboard, text, currentValue, currentOnValueChange))
    }
}

/**
 * Launches unconditionally. The current value, callback and line mode are passed as State and read
 * only when ClipboardPaster runs.
 */
private fun launchPaste(
    scope: CoroutineScope,
    clipboard: Clipboard,
    currentValue: androidx.compose.runtime.State<String>,
    currentOnValueChange: androidx.compose.runtime.State<(String) -> Unit>,
    currentSingleLine: androidx.compose.runtime.State<Boolean>,
) {
    scope.launch(block = ClipboardPaster(clipboard, currentValue, currentOnValueChange, currentSingleLine))
}

private fun readCallback(state: androidx.compose.runtime.State<(String) -> Unit>): (String) -> Unit =
    state.value

private fun readFieldValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun writeFieldValue(
    state: MutableState<TextFieldValue>,
    value: TextFieldValue,
) {
    state.value = value
}

/**
 * The filled and outlined fields each open the menu through their own identical function, which
 * sets the same flag.
 */
private fun showMenu(actions: EditMenuState) {
    actions.isOpen = true
}

private fun showOutlinedMenu(actions: EditMenuState) {
    actions.isOpen = true
}

/**
 * These readers take the State itself, so every call returns the value held at that moment, not a
 * copy taken when the State was captured.
 */
internal fun readText(value: androidx.compose.runtime.State<String>): String = value.value

internal fun readValueChangeHandler(
    onValueChange: androidx.compose.runtime.State<(String) -> Unit>,
): (String) -> Unit = onValueChange.value

internal fun readEnabled(enabled: androidx.compose.runtime.State<Boolean>): Boolean = enabled.value
