// STAND-IN for the speech transcription behind the daemon's `POST /v1/transcribe` (the speech service can't be
// had here; not a defect): it cuts the uploaded WAV clip into phrases at pauses (20 ms frames under SILENCE_LEVEL
// for PAUSE_MS) and names each with the next line of the transcript file that the setting `stubs.transcript`
// (env STUBS_TRANSCRIPT) names: the text spoken in the microphone's sound file, one phrase a line.
package com.bravitro.engine.stubs

import com.bravitro.engine.api.speech.TranscriptionResponse
import java.io.File
import javax.sound.sampled.AudioSystem
import kotlin.math.sqrt

internal object TranscribeStandIn {
    private const val FRAME_MS = 20
    private const val PAUSE_MS = 500
    private const val SILENCE_LEVEL = 0.01

    fun transcribe(wav: ByteArray): TranscriptionResponse {
        val stream = AudioSystem.getAudioInputStream(wav.inputStream())
        val rate = stream.format.sampleRate.toInt()
        val pcm = stream.use { it.readAllBytes() }
        val frameBytes = rate / 1000 * FRAME_MS * 2
        var phrases = 0
        var quietMs = PAUSE_MS
        for (start in 0 until pcm.size - frameBytes + 1 step frameBytes) {
            if (level(pcm, start, frameBytes) > SILENCE_LEVEL) {
                if (quietMs >= PAUSE_MS) phrases++
                quietMs = 0
            } else {
                quietMs += FRAME_MS
            }
        }
        val lines = transcriptFile()?.readLines()?.filter { it.isNotBlank() }.orEmpty()
        return TranscriptionResponse(lines.take(phrases).joinToString(" "), pcm.size / 2.0 / rate, "stand-in")
    }

    /** RMS of 16-bit little-endian samples, 0..1. */
    private fun level(pcm: ByteArray, start: Int, length: Int): Double {
        var sum = 0.0
        for (i in start until start + length - 1 step 2) {
            val s = ((pcm[i].toInt() and 0xFF) or (pcm[i + 1].toInt() shl 8)).toShort().toDouble()
            sum += s * s
        }
        return sqrt(sum / (length / 2)) / Short.MAX_VALUE
    }

    private fun transcriptFile(): File? =
        (System.getProperty("stubs.transcript") ?: System.getenv("STUBS_TRANSCRIPT"))?.let(::File)?.takeIf { it.isFile }
}
