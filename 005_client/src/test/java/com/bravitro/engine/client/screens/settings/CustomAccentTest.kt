package com.bravitro.engine.client.screens.settings

import androidx.compose.ui.graphics.Color
import kotlin.test.Test
import kotlin.test.assertEquals

/** The custom accent picker's HSB <-> color conversion. */
class CustomAccentTest {
    @Test
    fun huesComeBackInDegreesAndGreyHasNone() {
        assertEquals(HsbColor(0f, 1f, 1f), HsbColor.fromColor(Color.Red))
        assertEquals(120f, HsbColor.fromColor(Color.Green).hue)
        val grey = HsbColor.fromColor(Color.Gray)
        assertEquals(0f to 0f, grey.hue to grey.saturation)
        // Red strongest with blue above green lands in the last sextant, not below zero.
        assertEquals(330f, HsbColor.fromColor(Color(1f, 0f, 0.5f)).hue, 0.5f)
    }

    @Test
    fun outOfRangeValuesAreClampedWhenShown() {
        val shown = HsbColor(400f, 2f, -1f).toColor()
        assertEquals(Color.hsv(360f, 1f, 0f), shown)
        val accent = HsbColor(210f, 0.6f, 0.8f)
        val back = HsbColor.fromColor(accent.toColor())
        assertEquals(accent.hue, back.hue, 0.5f)
        assertEquals(accent.saturation, back.saturation, 0.01f)
    }
}
