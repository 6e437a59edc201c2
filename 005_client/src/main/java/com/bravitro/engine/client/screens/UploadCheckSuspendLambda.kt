package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import com.bravitro.engine.client.platform.AudioPlayer
import kotlinx.coroutines.CoroutineScope

// Marks the failure state when the player reports that it could not play the bytes.
internal class UploadCheckSuspendLambda(
    private val player: AudioPlayer,
    private val content: ContentState,
    private val audioFailed: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The cast throws when the content is not Audio, so this runs only for audio content.
        val audioState = content as ContentState.Audio
        // A false return from play is stored as true.
        audioFailed.value = !player.play(audioState.bytes, audioState.mimeType)
    }
}
