package com.bravitro.engine.client.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The sizes of the theme's own chrome: the stripe band of a themed palette and the line under it. */
object ThemeDimens {
    val stripeSectionHeight: Dp = 4.dp
    val borderThickness: Dp = Dimens2.dividerThickness
}
