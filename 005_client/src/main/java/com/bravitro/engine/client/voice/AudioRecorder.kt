package com.bravitro.engine.client.voice

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.io.ByteArrayOutputStream
import com.bravitro.engine.client.audio.openLine
import javax.sound.sampled.TargetDataLine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * Records the microphone into a size-capped, silence-trimmed 8 kHz WAV (see [PcmWav]).
 * The line is read on a background coroutine until the recording is stopped.
 */
internal class AudioRecorder : AudioCapture {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Volatile private var recording = false
    private var line: TargetDataLine? = null
    private var pendingBytes: Deferred<ByteArray>? = null
    @Volatile private var _level = 0f
    /**
     * Reads as 0 whenever no recording is running, even if the last measured level was not reset.
     */
    override val level: Float get() = if (recording) _level else 0f

    // Opens the microphone and keeps reading it in the background until stopped.
    override suspend fun start() {
        withContext(Dispatchers.IO) {
            // A second start() before stop or discard throws rather than opening another line.
            check(line == null) { DefaultStrings.get(UiText.RECORDING_IN_PROGRESS) }
            val opened = openLine()
            line = opened
            recording = true
            pendingBytes = scope.async {
                val bos = ByteArrayOutputStream()
                val chunk = ByteArray(4096)
                while (recording) {
                    val n = opened.read(chunk, 0, chunk.size)
                    if (n > 0) {
                        // Stored PCM is capped; the level keeps following every chunk read.
                        val room = (9_600_000 - bos.size()).coerceAtLeast(0)
                        // A partial chunk is written so the stored PCM never exceeds the
                        // 9,600,000-byte cap.
                        if (room > 0) bos.write(chunk, 0, minOf(n, room))
                        _level = AudioGenerationSink.measureLevel(chunk, n)
                    }
                }
                bos.toByteArray()
            }
        }
    }

    // Stops the line, waits for the captured PCM and turns it into a WAV attachment.
    override suspend fun stopAndGetClip(): Attachment =
        withContext(Dispatchers.IO) {
            val opened = line ?: error("stop() without start()")
            val capture = pendingBytes ?: error("stop() without start()")
            // Cleared before stop() so the loop exits once its current read returns.
            recording = false
            _level = 0f
            opened.stop()
            // Awaited before close() so the reader is never left inside read() on a closed line.
            val pcm = capture.await()
            opened.close()
            line = null
            pendingBytes = null
            // Runs after the line is closed and the fields are reset, so an empty capture still
            // frees the microphone.
            check(pcm.isNotEmpty()) { DefaultStrings.get(UiText.RECORDING_EMPTY) }
            // Silence is trimmed first, then the rate is halved, and the header declares 8000 Hz
            // to match.
            Attachment(AudioGenerationSink.addWavHeader(AudioGenerationSink.halveRate(AudioGenerationSink.trimSilence(pcm)), 8000), "voice.wav", "audio/wav")
        }

    // Discard the in-progress capture without producing a clip: stop the line and do NOT trim/compress.
    // Awaits the capture so line.close() can't race a still-reading thread.
    override suspend fun discard() {
        withContext(Dispatchers.IO) {
            val opened = line
            val capture = pendingBytes
            recording = false
            _level = 0f
            // The fields are cleared up front, so discard() is a no-op when nothing was started.
            line = null
            pendingBytes = null
            opened?.let {
                it.stop()
                capture?.await()
                it.close()
            }
        }
    }

    override fun release() {
        recording = false
        _level = 0f
        // Failures while stopping or closing are swallowed so release() itself never throws.
        line?.runCatching { stop(); close() }
        line = null
        // Cancelling the scope ends any capture coroutine still pending.
        scope.cancel()
    }
}
