package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Requests a token from the owning voice input with the flag set. */
internal class RestartSession(private val voiceInput: VoiceInput) : suspend (CoroutineScope) -> SpeechAccess? {
    override suspend fun invoke(scope: CoroutineScope): SpeechAccess? {
        // Passing true is the only difference from an ordinary token request; a null result is
        // returned unchanged.
        return voiceInput.requestToken(true)
    }
}
