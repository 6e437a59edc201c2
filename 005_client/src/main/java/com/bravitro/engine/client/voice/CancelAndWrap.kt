package com.bravitro.engine.client.voice

import kotlinx.coroutines.Deferred

/** Cancels the in-flight token wait and reports the session end reason. */
internal class CancelAndWrap(private val input: Deferred<SpeechAccess?>) : suspend (SessionEnd) -> CaptureResult {
    override suspend fun invoke(reason: SessionEnd): CaptureResult {
        // Cancel the token wait first so it does not outlive a session that already ended.
        input.cancel()
        return CaptureResult.CaptureFailed(reason)
    }
}
