package com.bravitro.engine.client.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp

/** This style with no extra tracking (the Material 3 letter spacing dropped). */
internal fun TextStyle.resetLetterSpacing(): TextStyle = copy(letterSpacing = 0.sp)

/** Every style of this typography with its font size and line height multiplied by [factor]. */
internal fun Typography.scaled(factor: Float): Typography {
    fun TextUnit.timesIfSpecified(f: Float): TextUnit = if (isSpecified) this * f else this
    fun TextStyle.scaled(): TextStyle = copy(fontSize = fontSize.timesIfSpecified(factor), lineHeight = lineHeight.timesIfSpecified(factor))
    return copy(
        displayLarge = displayLarge.scaled(), displayMedium = displayMedium.scaled(), displaySmall = displaySmall.scaled(),
        headlineLarge = headlineLarge.scaled(), headlineMedium = headlineMedium.scaled(), headlineSmall = headlineSmall.scaled(),
        titleLarge = titleLarge.scaled(), titleMedium = titleMedium.scaled(), titleSmall = titleSmall.scaled(),
        bodyLarge = bodyLarge.scaled(), bodyMedium = bodyMedium.scaled(), bodySmall = bodySmall.scaled(),
        labelLarge = labelLarge.scaled(), labelMedium = labelMedium.scaled(), labelSmall = labelSmall.scaled(),
    )
}
