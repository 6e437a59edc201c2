/*
 * Draws a single-line field for a one-time code by passing the caller's value, change callback and
 * keyboard actions to EditableTextField, along with the semantics from OneTimeCodeComposables. The
 * modifier goes through orDefaultModifier first.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

@Composable
public fun OneTimeCodeInput(
    value: String, onValueChange: (String) -> Unit, imeAction: ImeAction, modifier: Modifier = Modifier, keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // Requests a number keyboard and the caller's IME action; the platform IME options come from
    // defaultPlatformImeOptions.
    val keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Number,
        imeAction = imeAction,
        platformImeOptions = defaultPlatformImeOptions(),
    )
    EditableTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.orDefaultModifier(),
        semantics = OneTimeCodeComposables.oneTimeCodeLambda,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
    )
}
