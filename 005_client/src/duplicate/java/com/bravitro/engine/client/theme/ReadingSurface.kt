package com.bravitro.engine.client.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * A surface color with an optional border, used for reading content areas.
 */
@Immutable
data class ReadingSurface(val color: Color, val border: BorderStroke?)
