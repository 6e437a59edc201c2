package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import com.bravitro.engine.client.LocalFontFamilies

/** Font family for code, read from [LocalFontFamilies]. */
@Composable
fun codeFontFamily(): FontFamily = LocalFontFamilies.current.mono
