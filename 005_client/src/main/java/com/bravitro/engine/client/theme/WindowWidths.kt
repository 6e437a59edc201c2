package com.bravitro.engine.client.theme

import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Adaptive-layout window-width breakpoints.
 */
object WindowWidths {
    /** Expanded width (≥ 960). */
    val Expanded: Dp = 960.dp

    /** Medium width (≥ 720). */
    val Medium: Dp = 720.dp

    /** Compact width (≥ 680). */
    val Compact: Dp = 680.dp

    /** Small width (≥ 480). */
    val Small: Dp = 480.dp
    val smallWidth: Dp get() = Small
}

/** Caps the width at [maxWidth] (a readable column on wide windows). */
fun Modifier.constrainedWidth(maxWidth: Dp): Modifier = widthIn(max = maxWidth)
