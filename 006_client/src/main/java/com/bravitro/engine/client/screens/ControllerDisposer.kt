/*
 * Effect cleanup that releases the audio composer callbacks when the owning effect leaves
 * composition or restarts.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.voice.ComposerCommands

private class ControllerDisposer(private val callbacks: ComposerCommands) : DisposableEffectResult {
    override fun dispose() {
        callbacks.dispose()
    }
}
