package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import com.bravitro.engine.client.AppLocals

/** Font family for code, read from [AppLocals.LocalFontRoles]. */
@Composable
fun codeFontFamily(): FontFamily = AppLocals.LocalFontRoles.current.code
