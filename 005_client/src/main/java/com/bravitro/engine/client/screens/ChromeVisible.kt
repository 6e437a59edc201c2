package com.bravitro.engine.client.screens

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Whether the window chrome around a screen shows; captures that draw a screen alone provide false. */
val LocalChromeVisible: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }
