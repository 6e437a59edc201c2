package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.Spacing

/** Which glyph a disclosure indicator shows. Each case also
 * carries the spacing that goes with its glyph. */
enum class DisclosureIcon(val glyph: ImageVector, val spacing: Dp) {
    /**
     * Chevron and External use auto-mirrored glyphs, so they point the other way in right-to-left
     * layouts.
     */
    Chevron(glyph = Icons.AutoMirrored.Filled.KeyboardArrowRight, spacing = Spacing.small),
    External(glyph = AppIcons.external(Icons.AutoMirrored.Outlined), spacing = Spacing.large),
    /**
     * Expand and Collapse share medium spacing, so swapping one for the other keeps the gap the
     * same.
     */
    Expand(glyph = AppIcons.expand(Icons.Filled), spacing = Spacing.medium),
    Collapse(glyph = AppIcons.collapse(Icons.Filled), spacing = Spacing.medium)
}
