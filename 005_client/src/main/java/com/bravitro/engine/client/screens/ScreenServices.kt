package com.bravitro.engine.client.screens

import androidx.compose.runtime.staticCompositionLocalOf
import com.bravitro.engine.client.EngineNavigation

/** The engine's services (auth, account store, navigation, entitlement, purchases) for the screens; null without a backend. */
val LocalScreenServices = staticCompositionLocalOf<EngineNavigation?> { null }
