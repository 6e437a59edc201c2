package com.bravitro.engine.client.theme

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Whether reduced motion is on. The default is `false` (motion enabled), so a composable read
 * without a provider behaves as with motion on.
 */
val LocalReducedMotion =
    staticCompositionLocalOf { false }
