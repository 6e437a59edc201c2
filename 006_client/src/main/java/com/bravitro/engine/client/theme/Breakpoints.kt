package com.bravitro.engine.client.theme

import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Window-width breakpoints and content width limits.
 */
object Breakpoints {
    /**
     * Declared out of order. In ascending order they run 360, 480, 720, 960.
     */
    val widthExpanded = 960.dp

    val widthCompact = 360.dp

    val widthMedium = 480.dp

    val widthLarge = 720.dp

    /**
     * Kept below widthLarge, leaving 40dp spare at that width.
     */
    val widthContent = 680.dp
}

/** Caps the width at [max] (a content width limit above). */
fun Modifier.maxContentWidth(max: Dp): Modifier = widthIn(max = max)
