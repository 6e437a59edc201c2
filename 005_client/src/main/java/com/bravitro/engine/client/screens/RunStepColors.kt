package com.bravitro.engine.client.screens

import androidx.compose.ui.graphics.Color

/** The run-steps bar and list colors: the fill of done/current steps, the current step's track, pending tracks. */
data class RunStepColors(val active: Color, val current: Color, val idle: Color)
