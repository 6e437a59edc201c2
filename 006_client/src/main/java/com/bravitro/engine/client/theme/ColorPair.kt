/*
 * Pairs a theme group with its token map and swatches. The primary and secondary palette colors
 * are parsed from the tokens on demand.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * A theme group with its token map and tone swatches.
 *
 * @property typeScale The theme group.
 * @property tokens The token map (role names → color strings).
 * @property swatches The tone swatches.
 */
class ColorPair(
    val typeScale : ThemeGroup,
    val tokens: Map<String, String>,
    val swatches : List<Color>,
) {
    /**
     * Parsed again on every read. Throws IllegalStateException when the palette.secondary token is
     * missing.
     */
    val secondaryColor: Long
        get() = PaletteRegistry.parseColor(checkNotNull(tokens["palette.secondary"])).toArgb().toLong() and 0xFFFFFFFFL

    /**
     * Works like secondaryColor, but reads palette.primary.
     */
    val primaryColor: Long
        get() = PaletteRegistry.parseColor(checkNotNull(tokens["palette.primary"])).toArgb().toLong() and 0xFFFFFFFFL
}
