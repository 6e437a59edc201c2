package com.bravitro.engine.client.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance

/**
 * A measured foreground/background pair and the minimum contrast it should reach, if any.
 * A translucent foreground is composited onto the background before measuring.
 */
internal class ContrastCheck(
    val use: String,
    val fg: Color,
    val bg: Color,
    val floor: Double?,
) {
    fun contrastRatio(): Double {
        // Only a translucent foreground is blended onto the background; an opaque one is measured
        // as it is.
        val composited = if (fg.alpha < 1f) fg.compositeOver(bg) else fg
        // WCAG 2 contrast ratio from relative luminances.
        val luminances = listOf(composited.luminance().toDouble(), bg.luminance().toDouble()).sortedDescending()
        // The brighter luminance goes on top, so the ratio is always at least 1. White on black
        // gives 1.05 / 0.05 = 21.
        return (luminances[0] + 0.05) / (luminances[1] + 0.05)
    }

    fun isBelowMinContrast(): Boolean {
        // A pair with no floor is never reported as below contrast.
        val minContrast = floor ?: return false
        return contrastRatio() < minContrast
    }
}
