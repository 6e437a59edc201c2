package com.bravitro.engine.client.voice

import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes whether capture is listening as an observable StateFlow.
 */
interface AudioCapture3 {
    val listeningState: StateFlow<Boolean>
    suspend fun prepare(startListening: Boolean): SpeechAccess?
    fun stop()

    /** Records that the speech token [label] streamed for [ms] milliseconds (LatencyTimer). */
    fun record(label: String, ms: Long) {}

}
