/*
 * Shows a single-line number-keyboard field for a one-time code, passing the caller's value,
 * change callback, IME action and keyboard actions through unchanged.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * Single-line numeric text field for entering a one-time code.
 */
@Composable
fun OneTimeCodeInput(
    value: String,
    onValueChange: (String) -> Unit,
    imeAction: ImeAction,
    modifier: Modifier = Modifier,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The caller's imeAction and a number keyboard share one KeyboardOptions, so an action key
    // such as Done or Next appears on the numeric keypad.
    EditableTextField(
        value = value,
        onValueChange = onValueChange,
        label = OneTimeCodeInputLambdas.oneTimeCodeLabelContent,
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = imeAction, keyboardType = KeyboardType.Number, platformImeOptions = defaultPlatformImeOptions()),
        keyboardActions = keyboardActions,
        modifier = modifier.orDefaultModifier(),
    )
}
