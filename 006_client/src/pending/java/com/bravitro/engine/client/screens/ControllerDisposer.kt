/*
 * Effect cleanup that releases the audio composer callbacks when the owning effect leaves
 * composition or restarts.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.audio.ComposerCallbacks

private class ControllerDisposer(private val callbacks: ComposerCallbacks) : DisposableEffectResult {
    override fun dispose() {
        callbacks.release()
    }
}
