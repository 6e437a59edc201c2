package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Invokes action only if this session is still the current one. */
internal class NotifyIfCurrent(
    private val voiceInput: VoiceInput,
    private val session: RecordingSession,
    private val action: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reference identity is deliberate: a newer session replaces this one, so stale sessions
        // never fire the action.
        if (voiceInput.session === session) {
            action()
        }
    }
}
