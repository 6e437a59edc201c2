/*
 * A swatch's fill, plus an optional dot and stripes.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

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
     * Returns the dot's packed Color value when there is one, otherwise ColorParser.onColor of the
     * fill.
     */
    fun resolveFill(): Long = dot?.value?.toLong() ?: ColorParser.onColor(fillArgb)
}
