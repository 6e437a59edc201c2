package com.bravitro.engine.client.voice

/**
 * One microphone recording at a time: [start], then [stopAndGetClip] for the clip or [discard];
 * [level] follows the input while recording.
 */
interface AudioCapture {
    val level: Float

    suspend fun start()

    suspend fun stopAndGetClip(): Attachment

    suspend fun discard()

    fun release()
}
