/*
 * Disposal result for a Compose effect: when the effect is disposed, it calls stop on the
 * ComposerCommands instance it holds.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult
import com.bravitro.engine.client.voice.ComposerCommands

class StopDisposable(private val commands: ComposerCommands) : DisposableEffectResult {
    override fun dispose() {
        commands.stop()
    }
}
