/*
 * Groups five palette colors, from primary through neutralVariant, each of them nullable.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

class PaletteScheme(
    val primary: Color?,
    val secondary: Color?,
    val tertiary: Color?,
    val neutral: Color?,
    val neutralVariant: Color?,
)
