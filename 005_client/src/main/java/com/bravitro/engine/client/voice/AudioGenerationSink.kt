/*
 * Prepares mono 16-bit little-endian PCM for use as audio. measureLevel gives a frame's loudness,
 * and trimSilence applies it to each 20 ms frame through isVoiced to cut quiet audio at both ends.
 * halveRate downsamples by averaging sample pairs, and addWavHeader wraps the PCM for output as a
 * WAV file.
 */
package com.bravitro.engine.client.voice

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

object AudioGenerationSink {
    const val sampleRate = 16000
    private const val frameMillis = 20
    private const val holdMillis = 300
    private const val silenceThreshold = 0.005f

    @JvmField var frameCount = 0

    // RMS level of 16-bit little-endian PCM, normalized to 0..1.
    fun measureLevel(bytes: ByteArray, length: Int = bytes.size): Float {
        var sum = 0.0
        var i = 0
        while (i + 1 < length) {
            // The masked low byte plus the shifted high byte, narrowed to Short, gives the signed
            // sample; an odd trailing byte is skipped because the loop needs i + 1 < length.
            val s = (bytes[i].toInt() and 0xFF or (bytes[i + 1].toInt() shl 8)).toShort()
            sum += s.toDouble() * s.toDouble()
            i += 2
        }
        val count = length / 2
        // Inputs under two bytes return 0 instead of dividing by zero.
        if (count == 0) return 0f
        return (sqrt(sum / count) / 32767.0).toFloat().coerceIn(0f, 1f)
    }

    // Cuts leading and trailing silent frames, keeping a short margin around the voiced part.
    fun trimSilence(bytes: ByteArray, rate: Int = sampleRate): ByteArray {
        // At 16000 Hz this is 16 * 20 * 2 = 640 bytes per frame.
        val frameBytes = (rate / 1000) * frameMillis * 2
        if (bytes.size <= frameBytes) return bytes
        val frames = bytes.size / frameBytes
        // All-silent input is returned unchanged.
        val first = (0 until frames).firstOrNull { frame -> isVoiced(bytes, frameBytes, frame) } ?: return bytes
        // Frame first is known voiced, so this search cannot fail.
        val last = (frames - 1 downTo first).first { frame -> isVoiced(bytes, frameBytes, frame) }
        // 300 / 20 gives 15 frames of margin; with first = 20, from = 5 * 640 = 3200.
        val holdFrames = holdMillis / frameMillis
        val from = max(0, first - holdFrames) * frameBytes
        // Clamping keeps the end margin inside the array.
        val to = min(bytes.size, (last + 1 + holdFrames) * frameBytes)
        return if (from == 0 && to == bytes.size) bytes else bytes.copyOfRange(from, to)
    }

    // Averages each pair of 16-bit samples into one.
    fun halveRate(bytes: ByteArray): ByteArray {
        // Fewer than four leftover bytes are dropped, so 10 input bytes yield 4.
        val out = ByteArray((bytes.size / 4) * 2)
        for (i in 0 until out.size / 2) {
            val a = readShort(bytes, i * 4)
            val b = readShort(bytes, i * 4 + 2)
            // The sum is computed as Int, so it cannot overflow, and the average stays within
            // Short range.
            val v = (a + b) / 2
            out[i * 2] = v.toByte()
            out[i * 2 + 1] = (v shr 8).toByte()
        }
        return out
    }

    // Prepends a 44-byte WAV header for mono 16-bit PCM.
    fun addWavHeader(bytes: ByteArray, rate: Int = sampleRate): ByteArray {
        val header = ByteArray(44)
        writeAscii(header, 0, "RIFF")
        // RIFF size counts everything after its first 8 bytes: 36 header bytes plus data.
        writeIntLe(header, 4, 36 + bytes.size)
        writeAscii(header, 8, "WAVE")
        writeAscii(header, 12, "fmt ")
        writeIntLe(header, 16, 16)
        writeShortLe(header, 20, 1)
        writeShortLe(header, 22, 1)
        writeIntLe(header, 24, rate)
        // Byte rate is rate times the 2-byte block of one mono 16-bit sample.
        writeIntLe(header, 28, rate * 2)
        writeShortLe(header, 32, 2)
        writeShortLe(header, 34, 16)
        writeAscii(header, 36, "data")
        writeIntLe(header, 40, bytes.size)
        return header + bytes
    }

    private fun isVoiced(bytes: ByteArray, frameBytes: Int, index: Int): Boolean {
        val frame = bytes.copyOfRange(index * frameBytes, min(bytes.size, (index + 1) * frameBytes))
        return measureLevel(frame) > silenceThreshold
    }

    private fun readShort(bytes: ByteArray, offset: Int): Int {
        return (bytes[offset].toInt() and 0xFF or (bytes[offset + 1].toInt() shl 8)).toShort().toInt()
    }

    private fun writeAscii(bytes: ByteArray, offset: Int, s: String) {
        for (i in s.indices) bytes[offset + i] = s[i].code.toByte()
    }

    private fun writeIntLe(bytes: ByteArray, offset: Int, value: Int) {
        // Shifting by 8 * i and narrowing stores the least significant byte first.
        for (i in 0 until 4) bytes[offset + i] = (value ushr (8 * i)).toByte()
    }

    private fun writeShortLe(bytes: ByteArray, offset: Int, value: Int) {
        for (i in 0 until 2) bytes[offset + i] = (value ushr (8 * i)).toByte()
    }
}
