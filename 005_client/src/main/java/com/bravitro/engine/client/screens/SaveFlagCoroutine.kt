package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.platform.AudioPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Writes the inverse of the player's result into savedState once play returns; if play throws, the
 * flag is left untouched.
 */
internal class SaveFlagCoroutine(
    private val player: AudioPlayer,
    private val file: MediaFile,
    private val savedState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Hand the file to the player; the flag takes the negated result.
        val ok = player.play(file.bytes, file.mimeType)
        savedState.value = !ok
    }
}
