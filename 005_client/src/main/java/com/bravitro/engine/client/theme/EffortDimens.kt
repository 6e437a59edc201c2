package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** How far a slider's first and last stops sit in from its edges (half its thumb). */
val Dimens2.sliderThumbInset: Dp get() = 10.dp
