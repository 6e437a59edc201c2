package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.bravitro.engine.client.LocalRunStateColors

/** Colours of selected and active controls: those of the running state, which follow the scheme. */
@Composable
fun activeControlColors(): RunStateColors = LocalRunStateColors.current.running

/** Black or white, whichever reads on [fill]. */
fun onColorFor(fill: Color): Color = if (fill.luminance() > 0.5f) Color.Black else Color.White

/** Fill of a secondary control: the active container. */
val RunStateColors.secondary: Color get() = container

/** Text and icons on [secondary]: black or white, whichever reads on it. */
val RunStateColors.onSecondary: Color get() = onColorFor(container)

/** Content of a quiet control: the active accent. */
val RunStateColors.quietContent: Color get() = color
