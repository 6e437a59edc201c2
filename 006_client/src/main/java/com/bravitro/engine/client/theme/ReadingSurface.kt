package com.bravitro.engine.client.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Surface color and optional border drawn behind reading text.
 */
@Immutable
data class ReadingSurface(
    val color: Color,
    val border: BorderStroke?,
)
