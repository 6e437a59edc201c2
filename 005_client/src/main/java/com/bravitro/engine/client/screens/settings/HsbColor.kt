package com.bravitro.engine.client.screens.settings

import androidx.compose.ui.graphics.Color
import kotlin.math.sign
import kotlin.ranges.coerceIn

/**
 * An (HSB) color class.
 *
 * @property hue the hue value.
 * @property saturation the saturation value.
 * @property brightness the brightness value.
 * @constructor Creates a new instance of [HsbColor].
 */
internal data class HsbColor(
    val hue: Float,
    val saturation: Float,
    val brightness: Float,
) {

    /**
     * Returns a Compose [Color] from this HSB color's properties.
     *
     * @return a Compose [Color] from this HSB color's properties.
     */
    fun toColor(): Color = Color.hsv(
        hue.coerceIn(0f, 360f),
        saturation.coerceIn(0f, 1f),
        brightness.coerceIn(0f, 1f)
    )

    override fun toString(): String =
        "Hsb(hue=$hue, saturation=$saturation, brightness=$brightness)"

    companion object {

        /**
         * Converts the RGB channels of [color] to HSB, with the hue in degrees.
         */
        fun fromColor(
            color: Color,
        ): HsbColor {
            val r = color.red
            val g = color.green
            val b = color.blue
            val maxC = maxOf(r, g, b)
            val minC = minOf(r, g, b)
            val delta = maxC - minC
            val h6 = when {
                // A grey color (all channels equal) has no defined hue, so it gets 0 to avoid
                // dividing by zero.
                delta == 0f -> 0f
                maxC == r -> {
                    val h = (g - b) / delta
                    val m = h % 6f
                    // This makes the remainder non-negative: Kotlin's % keeps the sign of the
                    // dividend, so -0.5 % 6 gives -0.5, which becomes 5.5 and a hue of 330
                    // degrees.
                    if (m != 0f && sign(m) != sign(6f)) m + 6f else m
                }
                maxC == g -> (b - r) / delta + 2f
                else -> (r - g) / delta + 4f
            }
            // The sextant h6 lies in [0, 6) and scales to degrees; for example, pure green gives
            // 2, which is 120 degrees.
            return HsbColor(
                hue = h6 * 360f / 6f,
                saturation = if (maxC == 0f) 0f else delta / maxC,
                brightness = maxC
            )
        }
    }
}
