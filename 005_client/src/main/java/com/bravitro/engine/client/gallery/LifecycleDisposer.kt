package com.bravitro.engine.client.gallery

import androidx.compose.runtime.DisposableEffectResult
import com.arkivanov.essenty.lifecycle.LifecycleRegistry

/**
 * Pauses, stops and then destroys a [LifecycleRegistry] when the enclosing
 * [androidx.compose.runtime.DisposableEffect] leaves composition.
 */
class LifecycleDisposer(private val registry: LifecycleRegistry) : DisposableEffectResult {
    override fun dispose() {
        // Pause and stop come before destroy so the registry passes back through the resumed and
        // started states (the gallery resumes it) rather than jumping straight to destroyed.
        registry.onPause()
        registry.onStop()
        registry.onDestroy()
    }
}
