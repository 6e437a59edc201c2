package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases one slot of [PopoverRegistry.activeCount] when the effect is disposed.
 */
class ActiveCountRelease : DisposableEffectResult {
    override fun dispose() {
        // Each dispose lowers the count by exactly one, so it must be paired with exactly one
        // increment.
        PopoverRegistry.activeCount = PopoverRegistry.activeCount - 1
    }
}
