package com.bravitro.engine.client.nav

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/** Whether the home screen lays its panes side by side; the home screen provides it. */
val LocalWideLayout: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
