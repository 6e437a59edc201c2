/*
 * Pairs an icon with a tint lambda, so the color is read only when invoked during composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal class TierIcon(
    val icon: ImageVector,
    /** Composable lambda that produces the icon's tint. */
    val tint: @Composable () -> Color,
)
