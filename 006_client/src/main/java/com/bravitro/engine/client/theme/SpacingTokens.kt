/*
 * Fixed dp spacing steps, growing from small to large.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.dp

/**
 * Named spacing values.
 */
object SpacingTokens {
    val spacingSmall = 3.dp
    val spacingMedium = 6.dp
    val spacingLarge = 8.dp
}
