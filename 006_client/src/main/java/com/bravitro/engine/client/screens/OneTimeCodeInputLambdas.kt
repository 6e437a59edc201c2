/*
 * Holds the one-time code field's label as a single composable lambda that resolves its text
 * during composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString

/**
 * Composable lambda holders for [OneTimeCodeInput]'s "One-time code" label slot.
 */
internal object OneTimeCodeInputLambdas {
    /**
     * The resolver comes from the composition local, not from a parameter.
     */
    val oneTimeCodeLabelContent: @Composable () -> Unit = {
        val localizer = LocalStringResolver.current
        Text(text = localizer.resolve(UiString.ONE_TIME_CODE))
    }
}
