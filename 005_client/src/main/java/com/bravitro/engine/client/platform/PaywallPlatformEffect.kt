package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/**
 * The platform's own set-up while the paywall shows (a store session to configure, a system bar to
 * style). The desktop window sells through the web checkout and has neither, so there is nothing
 * to do here.
 */
@Composable
fun PaywallPlatformEffect() {
}
