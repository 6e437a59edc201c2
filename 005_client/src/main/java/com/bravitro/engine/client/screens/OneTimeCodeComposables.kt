package com.bravitro.engine.client.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/** One-time-code input label. */
object OneTimeCodeComposables {
    /**
     * Shared lambda suitable for a text field's label slot, built once in this object.
     */
    val oneTimeCodeLambda: @Composable () -> Unit = { oneTimeCodeText() }

    @Composable
    private fun oneTimeCodeText() {
        // label text comes from the current string resolver
        val strings = LocalStringResolver.current
        Text(text = strings.resolve(UiText.ONE_TIME_CODE))
    }
}
