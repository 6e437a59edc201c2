package com.bravitro.engine.client.theme

import androidx.compose.runtime.DisposableEffectResult

/** Disposable that does nothing when disposed. */
private class NoOpDisposable : DisposableEffectResult {
    /**
     * Empty on purpose: calling dispose any number of times has no effect.
     */
    override fun dispose() {}
}
