package com.bravitro.engine.client.voice

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Teardown: cancels the pending work and the session's jobs, releases the
 * loader on the Default dispatcher (ignoring failures), then ends the session.
 */
internal class TeardownSession(
    private val pendingRef: AtomicReference<Deferred<List<String>>?>,
    private val session: RecordingSession,
    private val voiceInput: VoiceInput
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Pending work is cancelled before the jobs, so nothing it produces is left waiting on
        // them.
        val pending = pendingRef.get()
        pending?.cancel()
        val captureJob = session.captureJob
        captureJob?.cancel()
        val finishJob = session.finishJob
        finishJob?.cancel()
        val recognition = session.recognition
        if (recognition != null) {
            // Failures on release are ignored, so endSession still runs when the platform callback
            // throws.
            withContext(Dispatchers.Default) {
                runCatching { recognition.onReady() }
            }
        }
        // The session ends last, after its jobs and loader are released.
        voiceInput.endSession(session)
    }
}
