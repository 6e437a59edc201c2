package com.bravitro.engine.client.gallery

import androidx.compose.runtime.DisposableEffectResult
import com.arkivanov.essenty.lifecycle.LifecycleRegistry

/**
 * Stops and then destroys a [LifecycleRegistry] when the enclosing
 * [androidx.compose.runtime.DisposableEffect] leaves composition.
 */
class LifecycleDisposer(private val registry: LifecycleRegistry) : DisposableEffectResult {
    override fun dispose() {
        // Stop comes before destroy so the registry passes through the stopped state rather than
        // jumping straight to destroyed.
        registry.onStop()
        registry.onDestroy()
    }
}
