package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Waits for the transcriber's recording sink and returns it. */
internal class AESinkClosure(private val recorder: VoiceRecorder) : suspend (CoroutineScope) -> EventSink {
    /**
     * Suspends until the transcriber supplies a sink; the scope is unused.
     */
    override suspend fun invoke(scope: CoroutineScope): EventSink = recorder.transcriber.awaitSink()
}
