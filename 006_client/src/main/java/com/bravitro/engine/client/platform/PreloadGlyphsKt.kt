package com.bravitro.engine.client.platform

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp

/**
 * Draws [text] at hairline size with its semantics cleared, so its glyphs are
 * loaded before they are first shown.
 */
@Composable
fun PreloadGlyphs(text: String) {
    // Hairline size keeps the text out of sight, and cleared semantics keep accessibility services
    // from announcing it.
    Text(text, Modifier.size(Dp.Hairline).clearAndSetSemantics {})
}
