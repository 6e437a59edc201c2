/*
 * Holds hue in degrees with saturation and brightness in 0 to 1, converting to and from Compose
 * Color; fromColor reads only RGB, so alpha is dropped.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.ui.graphics.Color

internal data class HsbColor(val hue: Float, val saturation: Float, val brightness: Float) {

    /**
     * Clamps each component so out-of-range values still yield a valid HSV color.
     */
    fun toColor(): Color =
        Color.hsv(hue.coerceIn(0f, 360f),
            saturation.coerceIn(0f, 1f),
            brightness.coerceIn(0f, 1f))

    override fun toString(): String =
        "Hsb(hue=$hue, saturation=$saturation, brightness=$brightness)"

    companion object {
        /** Converts a color's RGB channels to hue in degrees, saturation and brightness. */
        fun fromColor(color: Color): HsbColor {
            val max = maxOf(color.red, color.green, color.blue)
            val min = minOf(color.red, color.green, color.blue)
            val delta = max - min
            val sector = when {
                delta == 0f -> 0f
                // mod keeps negative ratios within 0 to 6: RGB (1, 0, 0.5) gives -0.5, which
                // becomes 5.5 and a hue of 330.
                max == color.red -> ((color.green - color.blue) / delta).mod(6f)
                max == color.green -> ((color.blue - color.red) / delta) + 2f
                else -> ((color.red - color.green) / delta) + 4f
            }
            val saturation = if (max == 0f) 0f else delta / max
            return HsbColor(hue = sector * 360f / 6f, saturation = saturation, brightness = max)
        }
    }
}
