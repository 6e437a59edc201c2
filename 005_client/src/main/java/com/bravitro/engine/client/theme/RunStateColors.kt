package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

/** Colour set for a run state. */
data class RunStateColors(
    val color: Color,
    val container: Color,
    val onContainer: Color,
)
