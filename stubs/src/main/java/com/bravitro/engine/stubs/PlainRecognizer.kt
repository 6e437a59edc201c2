// STAND-IN for the speech service (its SDK needs the service, which can't be had here; not a defect): recognition
// streams that capture from a microphone line, wait for a token like the service does (the audio heard before it
// is held), cut the audio into phrases at pauses (frames whose level stays under SILENCE_LEVEL for PAUSE_MS) and
// report each phrase with the next line of [transcript], the text that was spoken in the sound file, in the first
// listening locale. The client's recognizer seam (a RecognizerSession) hands it its line and passes its reports on.
package com.bravitro.engine.stubs

import javax.sound.sampled.TargetDataLine
import kotlin.math.sqrt

class PlainRecognizer(private val transcript: List<String>) {
    private var next = 0

    /** What a stream reports: each audio chunk and its level, a phrase's start and its text, a failure, the end. */
    interface Listener {
        fun onAudio(chunk: ByteArray, level: Float)
        fun onPartial(text: String)
        fun onPhrase(text: String, locale: String?, heardMs: Long)
        fun onError(message: String)
        fun onEnd()
    }

    /** Starts capturing from [line] (16 kHz 16-bit mono) at once. */
    fun open(line: TargetDataLine, listener: Listener): Stream = Stream(line, listener).also { it.begin() }

    inner class Stream internal constructor(private val line: TargetDataLine, private val sink: Listener) {
        private val lock = Any()
        @Volatile private var capturing = true
        @Volatile private var paused = false
        private var thread: Thread? = null
        private var token: String? = null
        private var locale: String? = null
        private val pending = ArrayList<ByteArray>()
        private var heardMs = 0L
        private var voicedMs = 0L
        private var quietMs = 0L
        private var ended = false

        internal fun begin() {
            thread = Thread({ loop() }, "plain-recognizer-capture").apply { isDaemon = true; start() }
        }

        private fun loop() {
            val buffer = ByteArray(CHUNK_BYTES)
            while (capturing) {
                val n = line.read(buffer, 0, buffer.size)
                if (n < 0) { if (capturing) sink.onError("line read error $n"); return }
                val chunk = if (paused) ByteArray(n) else buffer.copyOf(n)
                sink.onAudio(chunk, level(chunk))
                synchronized(lock) { if (token == null) pending.add(chunk) else hear(chunk) }
            }
        }

        // Called under lock: follows the level frame by frame and closes a phrase at a pause.
        private fun hear(chunk: ByteArray) {
            var i = 0
            while (i < chunk.size) {
                val end = minOf(chunk.size, i + FRAME_BYTES)
                val voiced = level(chunk.copyOfRange(i, end)) > SILENCE_LEVEL
                heardMs += FRAME_MS
                if (voiced) { voicedMs += FRAME_MS; quietMs = 0 } else if (voicedMs > 0) quietMs += FRAME_MS
                if (voiced && voicedMs == FRAME_MS) sink.onPartial(transcript.getOrNull(next) ?: "")
                if (voicedMs > 0 && quietMs >= PAUSE_MS) closePhrase()
                i = end
            }
        }

        private fun closePhrase() {
            val text = transcript.getOrNull(next) ?: ""
            next++
            voicedMs = 0
            quietMs = 0
            sink.onPhrase(text, locale, heardMs)
        }

        /** Recognition starts (or goes on) on [token]; the held audio is heard first. */
        fun recognize(token: String, locales: List<String>) {
            require(token.isNotBlank()) { "no token" }
            synchronized(lock) {
                this.token = token
                locales.firstOrNull()?.let { locale = it }
                pending.forEach(::hear)
                pending.clear()
            }
        }

        /** Paused audio is heard as silence. */
        fun setPaused(paused: Boolean) { this.paused = paused }

        /** Stops capturing and frees the line. */
        fun close() {
            capturing = false
            thread?.join(JOIN_MS)
            line.close()
        }

        /** Closes, reports the phrase still open, then the end (once). */
        fun stop() {
            close()
            val end = synchronized(lock) {
                if (token != null && voicedMs > 0) closePhrase()
                !ended.also { ended = true }
            }
            if (end) sink.onEnd()
        }
    }

    private companion object {
        const val CHUNK_BYTES = 3200
        const val FRAME_MS = 20L
        const val FRAME_BYTES = 640
        const val PAUSE_MS = 500L
        const val JOIN_MS = 500L
        const val SILENCE_LEVEL = 0.01f

        /** RMS level of 16-bit little-endian PCM, 0..1. */
        fun level(pcm: ByteArray): Float {
            var sum = 0.0
            for (i in 0 until pcm.size / 2) {
                val s = (pcm[2 * i].toInt() and 0xFF or (pcm[2 * i + 1].toInt() shl 8)).toShort().toDouble()
                sum += s * s
            }
            return if (pcm.size < 2) 0f else (sqrt(sum / (pcm.size / 2)) / 32767.0).toFloat()
        }
    }
}
