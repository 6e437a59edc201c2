package com.bravitro.engine.client.voice

import com.bravitro.engine.client.platform.ClipAudioPlayer
import java.io.ByteArrayOutputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.PI
import kotlin.math.sin
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.runBlocking

class SongPlaybackTest {
    /** A short generated song: four notes as 16 kHz mono WAV, the form a song download arrives in. */
    private fun song(): ByteArray {
        val pcm = ByteArrayOutputStream()
        for (hz in listOf(262.0, 330.0, 392.0, 523.0)) repeat(4_000) { i ->
            val v = (6000 * sin(2 * PI * hz * i / 16_000)).toInt()
            pcm.write(v and 0xFF); pcm.write(v shr 8 and 0xFF)
        }
        return AudioGenerationSink.addWavHeader(pcm.toByteArray())
    }

    @Test
    fun `a generated song plays and stops, or is refused where the machine has no audio device`() = runBlocking {
        val player = ClipAudioPlayer()
        val hasDevice = runCatching { AudioSystem.getClip().close() }.isSuccess
        assertEquals(hasDevice, player.play(song(), "audio/wav"))
        assertEquals(hasDevice, player.playing.value)
        player.stop()
        assertFalse(player.playing.value)
    }

    @Test
    fun `formats the player cannot decode are refused before any device is touched`() = runBlocking {
        val player = ClipAudioPlayer()
        assertFalse(player.play(song(), "audio/mpeg"))
        assertFalse(player.play(song(), "audio/ogg"))
        assertFalse(player.playing.value)
    }
}
