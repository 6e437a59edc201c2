package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Clears the status line and drops the stop signal. */
internal class ADClosure(private val recorder: VoiceRecorder) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; only the recorder's state is touched.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        recorder.statusText.value = ""
        recorder.setStopSignal(null)
    }
}
