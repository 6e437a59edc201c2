package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.runtime.DisposableEffectResult

/**
 * Releases one slot of [PopoverRegistry.openCount] when the effect is disposed.
 */
class ActiveCountRelease : DisposableEffectResult {
    override fun dispose() {
        // Each dispose lowers the count by exactly one, so it must be paired with exactly one
        // increment.
        PopoverRegistry.openCount = PopoverRegistry.openCount - 1
    }
}
