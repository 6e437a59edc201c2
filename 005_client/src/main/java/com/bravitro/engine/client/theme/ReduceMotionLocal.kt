package com.bravitro.engine.client.theme

import androidx.compose.runtime.staticCompositionLocalOf

/** True when reduced motion is in effect. */
val LocalReduceMotion = staticCompositionLocalOf { false }
