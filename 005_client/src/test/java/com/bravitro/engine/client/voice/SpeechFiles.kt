package com.bravitro.engine.client.voice

import java.io.ByteArrayOutputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.sin
import com.bravitro.engine.stubs.SoundFileMicrophone
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/** Writes a 16 kHz mono WAV into [dir]: a tone burst per spoken turn, each followed by a pause. */
internal fun speechWav(dir: File, turns: Int): File {
    val pcm = ByteArrayOutputStream()
    fun put(ms: Int, tone: Boolean) = repeat(16 * ms) { i ->
        val v = if (tone) (8000 * sin(2 * PI * 440 * i / 16_000.0)).toInt() else 0
        pcm.write(v and 0xFF); pcm.write(v shr 8 and 0xFF)
    }
    put(200, false)
    repeat(turns) { put(600, true); put(900, false) }
    val bytes = pcm.toByteArray()
    val format = AudioFormat(16_000f, 16, 1, true, false)
    return File(dir, "speech.wav").also {
        AudioSystem.write(AudioInputStream(bytes.inputStream(), format, bytes.size / 2L), AudioFileFormat.Type.WAVE, it)
    }
}

internal suspend fun <T> StateFlow<T>.await(value: T) = withTimeout(10_000) { first { it == value } }

/** The microphone is the stubs' sound-file microphone playing [file] (a missing file: no microphone). */
internal fun useMicrophone(file: File) {
    System.setProperty("stubs.microphone", file.path)
    System.setProperty("javax.sound.sampled.TargetDataLine", "${SoundFileMicrophone::class.java.name}#${SoundFileMicrophone.NAME}")
}
