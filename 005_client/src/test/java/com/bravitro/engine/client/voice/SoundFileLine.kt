/*
 * STAND-IN for the microphone (no audio device can be had here): a capture line that reads a
 * sound file instead of a TargetDataLine. It yields the file's 16 kHz 16-bit mono PCM in reads
 * paced like a live line, then silence, as a microphone in a quiet room would. See
 * /work/helpers/cvoice-notes.md.
 */
package com.bravitro.engine.client.voice

import java.io.File
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

class SoundFileLine(file: File, private val speed: Int = 1) {
    private val stream: AudioInputStream = AudioSystem.getAudioInputStream(file).also {
        val f = it.format
        require(f.sampleRate == 16_000f && f.sampleSizeInBits == 16 && f.channels == 1 && !f.isBigEndian &&
            f.encoding == AudioFormat.Encoding.PCM_SIGNED) { "not 16 kHz 16-bit mono PCM: $f" }
    }
    @Volatile private var closed = false

    /** Fills [buffer] like a microphone read: blocks for the buffer's play time; -1 once closed. */
    fun read(buffer: ByteArray): Int {
        if (closed) return -1
        Thread.sleep(buffer.size * 1000L / BYTES_PER_SECOND / speed)
        var n = 0
        while (n < buffer.size) {
            val r = stream.read(buffer, n, buffer.size - n)
            if (r <= 0) break
            n += r
        }
        buffer.fill(0, n, buffer.size)
        return if (closed) -1 else buffer.size
    }

    fun close() {
        closed = true
        stream.close()
    }

    private companion object {
        const val BYTES_PER_SECOND = 32_000L
    }
}
