/*
 * STAND-IN for the speech service (its SDK needs the service, which can't be had here): a
 * RecognizerSession whose streams capture from a microphone line ([openLine]: the client's own
 * audio/Microphone openLine, which gets the stubs' sound-file microphone), wait for a token like
 * the service does, cut the audio into phrases at pauses (frames whose level stays
 * under SILENCE_LEVEL for PAUSE_MS), and report each phrase with the next line of [transcript],
 * the text that was spoken in the sound file, in the first listening locale. It lives in the
 * client's test sources: it implements client types the stubs module cannot see.
 */
package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.openLine
import javax.sound.sampled.TargetDataLine

class PlainRecognizerSession(
    private val transcript: List<String>,
    override val state: Int = 1,
) : RecognizerSession {
    private var next = 0

    override fun openStream(listener: RecognitionListener): RecognitionCallback =
        Stream(listener, openLine()).also { it.begin() }

    private inner class Stream(private val sink: RecognitionListener, private val line: TargetDataLine) : RecognitionCallback {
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

        fun begin() {
            thread = Thread({ loop() }, "plain-recognizer-capture").apply { isDaemon = true; start() }
        }

        private fun loop() {
            val buffer = ByteArray(CHUNK_BYTES)
            while (capturing) {
                val n = line.read(buffer, 0, buffer.size)
                if (n < 0) { if (capturing) sink.onError("line read error $n"); return }
                val chunk = if (paused) ByteArray(n) else buffer.copyOf(n)
                sink.onAudio(chunk)
                sink.onVolume(AudioGenerationSink.measureLevel(chunk))
                synchronized(lock) { if (token == null) pending.add(chunk) else hear(chunk) }
            }
        }

        // Called under lock: follows the level frame by frame and closes a phrase at a pause.
        private fun hear(chunk: ByteArray) {
            var i = 0
            while (i < chunk.size) {
                val end = minOf(chunk.size, i + FRAME_BYTES)
                val voiced = AudioGenerationSink.measureLevel(chunk.copyOfRange(i, end)) > SILENCE_LEVEL
                heardMs += FRAME_MS
                if (voiced) { voicedMs += FRAME_MS; quietMs = 0 } else if (voicedMs > 0) quietMs += FRAME_MS
                if (voiced && voicedMs == FRAME_MS) sink.onPartial(currentLine() ?: "")
                if (voicedMs > 0 && quietMs >= PAUSE_MS) closePhrase()
                i = end
            }
        }

        private fun currentLine(): String? = transcript.getOrNull(next)

        private fun closePhrase() {
            val text = currentLine() ?: ""
            next++
            voicedMs = 0
            quietMs = 0
            sink.onPhrase(text, locale, heardMs, null)
        }

        override fun recognize(output: String, locale: String, alternates: List<String>, force: Boolean) {
            require(output.isNotBlank()) { "no token" }
            synchronized(lock) {
                token = output
                this.locale = alternates.firstOrNull()
                pending.forEach(::hear)
                pending.clear()
            }
        }

        override fun onWarning(warning: String) { synchronized(lock) { token = warning } }

        override fun setPaused(paused: Boolean) { this.paused = paused }

        override fun onStart() {
            capturing = false
            thread?.join(JOIN_MS)
            line.close()
        }

        override fun onStop() {
            onStart()
            val end = synchronized(lock) {
                if (token != null && voicedMs > 0) closePhrase()
                !ended.also { ended = true }
            }
            if (end) sink.onEnd()
        }

        override fun onReady() = onStart()
    }

    private companion object {
        const val CHUNK_BYTES = 3200
        const val FRAME_MS = 20L
        const val FRAME_BYTES = 640
        const val PAUSE_MS = 500L
        const val JOIN_MS = 500L
        const val SILENCE_LEVEL = 0.01f
    }
}
