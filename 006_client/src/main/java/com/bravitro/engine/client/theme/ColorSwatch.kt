/*
 * A swatch's fill, plus an optional dot and stripes.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * One renderable color: a fill, an optional [dot] color and optional
 * [stripes].
 */
class ColorSwatch(
    val fillArgb: Long,
    val dot: Color? = null,
    val stripes: List<Color> =emptyList(),
) {
    /**
     * Returns the dot's 32-bit ARGB value when there is one, otherwise the on-colour (onColorFor) of the
     * fill.
     */
    fun resolveFill(): Long = dot?.let { it.toArgb().toLong() and 0xFFFFFFFFL } ?: (onColorFor(Color(fillArgb)).toArgb().toLong() and 0xFFFFFFFFL)
}
