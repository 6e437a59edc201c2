package com.bravitro.engine.client.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily

/**
 * The reading [FontFamily] provided to the composition; defaults to [FontFamily.Default].
 */
val LocalFontFamily =
    staticCompositionLocalOf<FontFamily> { FontFamily.Default }
