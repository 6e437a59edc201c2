package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An icon and its tint.
 *
 * The tint is a slot rather than a colour, so it reads the theme it is drawn under.
 */
internal class TierIcon(
    val icon: ImageVector,
    val tint: @Composable () -> Color,
)
