package com.bravitro.engine.client.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState

// Registers the overlay's close action with BackStack for as long as this
// composable stays in the composition; back always uses the latest onBack.
@Composable
fun BackClosesOverlay(onBack: (() -> Unit)?) {
    val currentOnBack by rememberUpdatedState(onBack)
    // The Unit key registers once. A new onBack takes effect without re-registering.
    DisposableEffect(Unit) {
        // Read at pop time, so a null onBack still blocks back without closing anything.
        val unregister = BackStack.push { currentOnBack }
        onDispose { unregister() }
    }
}
