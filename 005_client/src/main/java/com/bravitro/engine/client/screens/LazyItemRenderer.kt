package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/**
 * Shows one entry of the list as monospace text in the small body style.
 */
class LazyItemRenderer(
    private val lines: List<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list, which must be sized to lines or this lookup throws.
        val fragment = lines[index]
        // Monospace keeps characters aligned in columns across entries.
        Text(
            text = fragment,
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
        )
    }
}
