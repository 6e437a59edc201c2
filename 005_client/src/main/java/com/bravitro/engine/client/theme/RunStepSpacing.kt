package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.Dp

/** The run-steps indicator's spacing: around its bar and position line. */
fun Spacing.spacingMedium(): Dp = medium

/** The gap between a step segment's fill and its track. */
fun Spacing.indicatorGap(): Dp = extraSmall

/** The gap between a step row's badge and its label. */
fun Spacing.stepGap(): Dp = small
