/*
 * Plays the item's bytes with its MIME type through the audio player, then writes the inverse of
 * the play result into the shared Boolean state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.platform.AudioPlayer
import kotlinx.coroutines.CoroutineScope

class ToggleStateCoroutine(
    private val player: AudioPlayer,
    private val item: ImageDeliverable,
    private val state: MutableState<Boolean>,
) {
    suspend fun startCoroutine(scope: CoroutineScope) {
        val ok = player.play(item.data, item.mimeType)
        // The flag ends up true when playback reports failure and false when it succeeds.
        setFlagState(state, !ok)
    }
}
