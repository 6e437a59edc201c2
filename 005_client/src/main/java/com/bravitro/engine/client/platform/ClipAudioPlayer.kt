package com.bravitro.engine.client.platform

import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.LineEvent

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Desktop WAV backend over `javax.sound.sampled`: decodes the bytes via
 * `AudioSystem.getAudioInputStream` (through a buffered stream) into a
 * `Clip`, and flips [playing] back to false on the clip's STOP line event.
 */
internal class ClipAudioPlayer : AudioPlayer {
    // Only WAV is decoded on desktop.
    override val supportedFormats: List<String> = listOf("wav")

    private val mutablePlaying = MutableStateFlow(false)
    override val playing: StateFlow<Boolean> = mutablePlaying

    @Volatile
    private var clip: Clip? = null

    override suspend fun play(bytes: ByteArray, path: String): Boolean {
        // Stopping first means a refused or failed play still leaves nothing sounding and playing
        // false.
        stop()
        // Refuse a format this player cannot decode.
        if (!isFormatSupported(this, path)) return false
        val opened = runCatching {
            // Buffering gives getAudioInputStream the mark/reset support it needs to probe the
            // header.
            val input = bytes.inputStream().buffered()
            val audioStream = AudioSystem.getAudioInputStream(input)
            AudioSystem.getClip().apply {
                open(audioStream)
                // The listener is added before start so a very short clip's STOP event still
                // resets playing.
                addLineListener { event ->
                    if (event.type == LineEvent.Type.STOP && event.line === clip) {
                        mutablePlaying.value = false
                    }
                }
                clip = this
                start()
            }
        }.onFailure { cause ->
            System.err.println(
                "[AUDIO-PLAY] desktop could not play $path: ${cause.message}",
            )
        }.getOrNull() ?: return false
        clip = opened
        mutablePlaying.value = true
        return true
    }

    override fun pause() {
        clip?.let { runCatching { it.stop() } }
        mutablePlaying.value = false
    }

    override fun stop() {
        // Errors while stopping or closing are ignored so clip and playing are always reset.
        clip?.let { runCatching { it.stop(); it.close() } }
        clip = null
        mutablePlaying.value = false
    }
}
