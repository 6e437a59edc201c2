package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

/**
 * Color overrides for the five source colors — one nullable
 * field per role ([primary] through [neutralVariant]).
 */
class ColorOverrides(
    val primary: Color?,
    val secondary: Color?,
    val tertiary: Color?,
    val neutral: Color?,
    val neutralVariant: Color?,
)
