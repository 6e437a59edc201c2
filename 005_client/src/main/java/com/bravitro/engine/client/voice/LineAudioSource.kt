/*
 * Feeds microphone audio to the inherited capture loop: captureLoop opens a TargetDataLine before
 * starting capture, readMicrophone reads from it, and releaseCapture stops and closes it.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.openLine
import javax.sound.sampled.TargetDataLine

internal class LineAudioSource(listener: RecognitionListener) : LiveDictationCapture(listener) {
    @Volatile
    private var line: TargetDataLine? = null

    // Opens the microphone and starts the shared capture loop.
    fun captureLoop() { line = openLine(); startCapture() }

    /**
     * Yields -1 when no line is open, such as after releaseCapture.
     */
    override fun readMicrophone(buffer: ByteArray): Int = line?.read(buffer, 0, buffer.size) ?: -1

    override fun releaseCapture() {
        line?.let { runCatching { it.stop() }; it.close() }
        line = null
    }
}
