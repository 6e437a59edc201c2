package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Waits until the transcriber has drained its pending work. */
internal class AEClosure(private val recorder: VoiceRecorder) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends the caller until the drain returns; the scope is unused.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        recorder.transcriber.drainPending()
    }
}
