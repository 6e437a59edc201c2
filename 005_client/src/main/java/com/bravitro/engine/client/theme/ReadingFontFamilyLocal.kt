package com.bravitro.engine.client.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.font.FontFamily

/**
 * The font family applied to reading text; defaults to the platform default.
 */
val LocalReadingFontFamily = staticCompositionLocalOf<FontFamily> { FontFamily.Default }
