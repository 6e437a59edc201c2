package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/** Retry label shown inside a row. */
object RetryTextComposables {
    /**
     * One lambda with a RowScope receiver, so it can be passed straight as a row's content slot.
     */
    val retryTextLambda: @Composable RowScope.() -> Unit = { retryText() }

    @Composable
    private fun RowScope.retryText() {
        // label text comes from the current string resolver
        val strings = LocalStringResolver.current
        // Reads the resolver during composition, so the label follows whatever resolver is
        // provided.
        Text(text = strings.resolve(UiText.RETRY))
    }
}
