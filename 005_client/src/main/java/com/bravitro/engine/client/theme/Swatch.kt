/*
 * Pairs a fill with an optional dot color; when no dot is given, onColorFor(fill) is used.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

class Swatch(
    val fill: Color,
    val dot: Color? = null,
) {
    fun resolveDot(): Color = dot ?: onColorFor(fill)
}
