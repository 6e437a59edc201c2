/*
 * Provides plus and minus text labels as composables that take a RowScope argument.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object FilePreviewPaneComposables {
    /**
     * The escape is U+2212, the minus sign, not a hyphen.
     */
    val minusLabel: @Composable (RowScope) -> Unit = {
        Text("\u2212")
    }

    val plusLabel: @Composable (RowScope) -> Unit = {
        Text("+")
    }
}
