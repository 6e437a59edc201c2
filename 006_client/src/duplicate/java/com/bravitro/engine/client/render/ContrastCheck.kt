/*
 * Measures the WCAG contrast of a labeled color pair and flags it against an optional minimum;
 * both results are recomputed on every read.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance

/**
 * A named foreground/background pair whose WCAG 2.1 contrast ratio is recorded and
 * checked against an optional minimum ([minContrast]).
 *
 * Colors are WCAG-flattened against [background] when translucent; the ratio is the
 * standard `(L1 + 0.05) / (L2 + 0.05)` over [Color.luminance].
 */
private class ContrastCheck(
    val label: String,
    val foreground: Color,
    val background: Color,
    val minContrast: Double?,
) {
    /** WCAG 2.1 contrast ratio of the pair (`1.0` for identical colors). */
    val contrastRatio: Double
        get() {
            // Compositing makes a translucent foreground count as the color actually seen over the
            // background.
            val fg = if (foreground.alpha < 1f) foreground.compositeOver(background) else foreground
            val l1 = fg.luminance()
            val l2 = background.luminance()
            val hi = maxOf(l1, l2)
            val lo = minOf(l1, l2)
            // Ordering by luminance keeps the ratio at 1 or more whichever color is lighter: white
            // on black gives 1.05 / 0.05 = 21.
            return (hi + 0.05) / (lo + 0.05)
        }

    /** True when a [minContrast] is set and the measured [contrastRatio] falls below it. Always false when [minContrast] is null. */
    val isBelowMinContrast: Boolean
        get() {
            val minimum = minContrast ?: return false
            // The comparison is strict, so a ratio exactly equal to the minimum passes.
            return contrastRatio < minimum
        }
}
