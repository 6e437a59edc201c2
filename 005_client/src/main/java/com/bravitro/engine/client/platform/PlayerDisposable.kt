package com.bravitro.engine.client.platform

import androidx.compose.runtime.DisposableEffectResult

// Stops whatever clip is still sounding when the player leaves composition.
internal class PlayerDisposable(private val player: ClipAudioPlayer) : DisposableEffectResult {
    /**
     * Runs when the player leaves composition or the effect key changes.
     */
    override fun dispose() {
        player.stop()
    }
}
