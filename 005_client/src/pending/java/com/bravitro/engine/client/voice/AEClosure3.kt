package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stops the transcriber, then resets the recording state, the status line and the stop signal.
 */
internal class AEClosure3(private val recorder: VoiceRecorder) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The stop runs on Dispatchers.Default; a failure is captured and not rethrown.
        withContext(Dispatchers.Default) {
            // Stop failures are swallowed so the state reset below always runs.
            runCatching {
                recorder.transcriber.stopRecognition()
            }
        }
        // Reset happens after the stop finishes, back on the caller's context.
        recorder.recordingState.value = false
        recorder.statusText.value = ""
        recorder.setStopSignal(null)
    }
}
