package com.bravitro.engine.client.voice

import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.OutputFormat
import com.microsoft.cognitiveservices.speech.ProfanityOption
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.Recognizer
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream
import com.microsoft.cognitiveservices.speech.transcription.ConversationTranscriber
import java.net.URI
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Live dictation session on the Speech SDK: continuous recognition (or a conversation
 * transcriber) fed by the PCM this class captures and pushes.
 *
 * Audio recorded before the token arrives is buffered (up to one minute) and pushed before
 * anything newer. The [RecognitionListener] gets `onEnd()` once recognition has stopped, and
 * `onError(...)` for the first failure.
 */
public abstract class LiveDictationCapture(
    private val sink: RecognitionListener,
) : RecognitionCallback {

    private val lock = Any()
    @Volatile private var capturing = false
    @Volatile private var zeroCopy = false
    private var captureThread: Thread? = null

    // All mutable recognizer state below is guarded by [lock]: recognize() runs alongside the
    // capture thread and onStop/onReady.
    private val pendingAudio = ArrayList<ByteArray>() // bounded: see MAX_BUFFER_BYTES
    private var pendingBytes = 0
    private var overflowed = false // more than 60 s buffered before recognition started
    private var errored = false // a terminal error already reached the sink; the session is dead
    private var cancelled = false // onStop or onReady ran; recognition must not be armed any more
    private var pushStream: PushAudioInputStream? = null
    private var handle: RecognizerHandle? = null
    private var speechConfig: SpeechConfig? = null
    private var audioConfig: AudioConfig? = null
    private var languageConfig: AutoDetectSourceLanguageConfig? = null
    private val finished = AtomicBoolean(false)
    private val captureStarted = AtomicBoolean(false) // the capture source still needs releasing

    /** Reads microphone PCM into [buffer]; returns the byte count, negative on error. */
    protected abstract fun readMicrophone(buffer: ByteArray): Int
    protected abstract fun releaseCapture()

    /**
     * Starts the capture thread that forwards microphone chunks to the sink.
     */
    protected fun startCapture() {
        captureStarted.set(true)
        capturing = true
        captureThread = Thread({ captureLoop() }, "live-dictation-capture").apply { start() }
    }

    private fun captureLoop() {
        val buffer = ByteArray(CHUNK_BYTES)
        try {
            while (capturing) {
                val n = readMicrophone(buffer)
                if (n < 0) {
                    if (capturing) reportError("microphone read error $n")
                    return
                }
                if (n == 0) continue
                // While paused, a fresh zeroed array of the same length is sent instead of the
                // microphone bytes, so listeners and the recognizer get silence of the right
                // duration. Otherwise the copy is required because the buffer is reused by the
                // next read.
                val chunk = if (zeroCopy) ByteArray(n) else buffer.copyOf(n)
                sink.onAudio(chunk)
                sink.onVolume(AudioGenerationSink.measureLevel(chunk))
                synchronized(lock) {
                    val push = pushStream
                    if (push != null) {
                        // Recognition is armed: audio goes straight in unless the session
                        // already failed.
                        if (!errored) push.write(chunk)
                    } else if (!cancelled && !errored && !overflowed) {
                        // The check runs before adding, so the chunk that would cross the limit is
                        // never stored. Once overflowed is set, later chunks are ignored until
                        // recognize() reports the overflow.
                        if (pendingBytes + chunk.size > MAX_BUFFER_BYTES) {
                            // More than 60 s waited for recognition: free the buffer and stop
                            // buffering; recognize() reports the overflow.
                            overflowed = true
                            pendingAudio.clear()
                            pendingBytes = 0
                        } else {
                            pendingAudio.add(chunk)
                            pendingBytes += chunk.size
                        }
                    }
                }
            }
        } catch (e: Exception) {
            if (capturing) reportError("capture: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    override fun setPaused(paused: Boolean) {
        // Only the content of each chunk changes. Chunks keep flowing at the same rate.
        zeroCopy = paused // while paused, chunks are forwarded as silence
    }

    override fun recognize(token: String, region: String, languages: List<String>, conversation: Boolean) {
        val tooLate = synchronized(lock) {
            // This return leaves recognize() itself, not just the lambda, so a cancelled or failed
            // session allocates nothing.
            if (cancelled || errored) return
            overflowed
        }
        if (tooLate) {
            reportError("audio captured before the token exceeded 60 s")
            return
        }
        // Everything allocated below is stored into the guarded fields in one critical section;
        // whatever is still held locally at the end is disposed here.
        var localSpeech: SpeechConfig? = null
        var localLanguage: AutoDetectSourceLanguageConfig? = null
        var localPush: PushAudioInputStream? = null
        var localAudio: AudioConfig? = null
        var localRecognizer: Recognizer? = null
        try {
            val speech = if (conversation) {
                SpeechConfig.fromAuthorizationToken(token, region)
            } else {
                // Continuous language identification over the universal v2 endpoint, authorized
                // by the token.
                SpeechConfig.fromEndpoint(
                    URI("wss://$region.stt.speech.microsoft.com/speech/universal/v2"),
                ).apply {
                    setAuthorizationToken(token)
                    setProperty(
                        PropertyId.SpeechServiceConnection_LanguageIdMode,
                        "Continuous",
                    )
                }
            }
            localSpeech = speech
            speech.setOutputFormat(OutputFormat.Detailed)
            speech.setProfanity(ProfanityOption.Raw)
            // One second of silence ends a segment.
            speech.setProperty(PropertyId.Speech_SegmentationSilenceTimeoutMs, SEGMENTATION_SILENCE_MS.toString())

            // The conversation transcriber gets at most four candidate languages.
            val detectLanguages = if (conversation) languages.take(MAX_LANGUAGES) else languages
            val autoDetect = AutoDetectSourceLanguageConfig.fromLanguages(detectLanguages)
            localLanguage = autoDetect
            val push = AudioInputStream.createPushStream(
                AudioStreamFormat.getWaveFormatPCM(16000L, 16, 1),
            )
            localPush = push
            val audio = AudioConfig.fromStreamInput(push)
            localAudio = audio
            val handle = if (conversation) {
                val transcriber = ConversationTranscriber(speech, autoDetect, audio)
                localRecognizer = transcriber
                transcriber.transcribing.addEventListener { _, e -> e.result.text?.let { sink.onPartial(it) } }
                transcriber.transcribed.addEventListener { _, e ->
                    // Only recognized speech becomes a phrase.
                    if (e.result.reason == ResultReason.RecognizedSpeech) {
                        // A blank or "Unknown" speaker id is passed as null, so the sink sees
                        // either a real id or nothing.
                        val speaker = e.result.speakerId.takeUnless {
                            it.isNullOrBlank() || it == UNKNOWN_SPEAKER
                        }
                        emitResult(e.result, speaker)
                    }
                }
                transcriber.canceled.addEventListener { _, e ->
                    @Suppress("DEPRECATION")
                    if (e.reason == CancellationReason.Error) reportError("${e.errorCode}: ${e.errorDetails}")
                }
                transcriber.sessionStopped.addEventListener { _, _ -> notifySessionStopped() }
                RecognizerHandle(transcriber, transcriber::startTranscribingAsync, transcriber::stopTranscribingAsync, transcriber::setAuthorizationToken)
            } else {
                val recognizer = SpeechRecognizer(speech, autoDetect, audio)
                localRecognizer = recognizer
                recognizer.recognizing.addEventListener { _, e -> e.result.text?.let { sink.onPartial(it) } }
                recognizer.recognized.addEventListener { _, e ->
                    if (e.result.reason == ResultReason.RecognizedSpeech) emitResult(e.result, speakerId = null)
                }
                recognizer.canceled.addEventListener { _, e ->
                    @Suppress("DEPRECATION")
                    if (e.reason == CancellationReason.Error) reportError("${e.errorCode}: ${e.errorDetails}")
                }
                recognizer.sessionStopped.addEventListener { _, _ -> notifySessionStopped() }
                RecognizerHandle(recognizer, recognizer::startContinuousRecognitionAsync, recognizer::stopContinuousRecognitionAsync, recognizer::setAuthorizationToken)
            }
            // Store the recognizer state under the lock.
            synchronized(lock) {
                // The exception is caught below and reported through reportError. Because the
                // locals are still set, the finally block closes everything built so far.
                if (cancelled) {
                    // onStop or onReady ran while the recognizer was being built: fail so that
                    // everything allocated above is disposed.
                    throw IllegalStateException("cancelled while the recognizer was starting")
                }
                speechConfig = speech
                languageConfig = autoDetect
                audioConfig = audio
                this.handle = handle
            }
            // Ownership now lives in the guarded fields; onReady releases them.
            localSpeech = null
            localLanguage = null
            localAudio = null
            localRecognizer = null
            // Blocks for up to 10 s. A timeout throws, is reported once, and leaves the handle in
            // the guarded field for onReady to release.
            handle.start.invoke().get(START_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            // Drain and arm under the lock so no chunk can interleave between the two.
            synchronized(lock) {
                // On this early return localPush is still set, so the finally block closes the
                // push stream that was never published.
                if (cancelled || errored) return
                // Buffered chunks are written in capture order before pushStream is published.
                // This puts pre-token audio ahead of any live chunk, which waits on the lock.
                for (chunk in pendingAudio) push.write(chunk)
                pendingAudio.clear()
                pendingBytes = 0
                pushStream = push
                localPush = null // ownership moved to the guarded field
            }
        } catch (e: Exception) {
            reportError("${e.javaClass.simpleName}: ${e.message}")
        } finally {
            // Closed in reverse order of creation, so the recognizer goes before the audio and
            // speech configs it was built from.
            localRecognizer?.close()
            localAudio?.close()
            localPush?.close()
            localLanguage?.close()
            localSpeech?.close()
        }
    }

    private fun emitResult(result: SpeechRecognitionResult, speakerId: String?) {
        // Language detection may be missing from a result. Any failure reading it becomes a null
        // language rather than an exception in the event handler.
        val language = runCatching { AutoDetectSourceLanguageResult.fromResult(result).language }.getOrNull()
        // End of the phrase in milliseconds; the SDK counts 100 ns ticks.
        val atMs = (result.offset.toLong() + result.duration.toLong()) / TICKS_PER_MS
        sink.onPhrase(result.text ?: "", language?.takeIf { it.isNotBlank() }, atMs, speakerId)
    }

    override fun onWarning(message: String) {
        synchronized(lock) { handle }?.setToken?.invoke(message)
    }

    override fun onStart() {
        // Stops the capture thread and releases the capture source once.
        capturing = false
        // The join is bounded at 500 ms. A thread blocked in readMicrophone may outlive this call,
        // and the cleared capturing flag then suppresses its error report.
        captureThread?.join(JOIN_TIMEOUT_MS)
        captureThread = null
        // Both onStop and onReady call onStart, and the compare-and-set keeps releaseCapture to a
        // single call however many times teardown runs.
        if (captureStarted.compareAndSet(true, false)) releaseCapture()
    }

    override fun onStop() {
        onStart()
        // Recognition stays up: the remaining audio yields its final phrases, and sessionStopped
        // delivers onEnd once the service is done. Closing the push stream is what ends it.
        val push = synchronized(lock) {
            // A recognize() still in flight must not arm a stream once the session has ended.
            cancelled = true
            pushStream.also { pushStream = null }
        }
        // close() returns Unit, so the elvis branch runs only when pushStream was null. In that
        // case onEnd is sent directly, and notifySessionStopped keeps it to one call even if
        // sessionStopped fires later.
        push?.close() ?: notifySessionStopped() // recognition was never armed: nothing to flush
    }

    override fun onReady() {
        onStart()
        // Grab every resource to close under the lock, then tear down outside it: the SDK close
        // calls may block.
        val (h, push) = synchronized(lock) {
            // After this point recognize() stops before storing anything, or throws, and the
            // capture thread buffers nothing more.
            cancelled = true
            pendingAudio.clear()
            pendingBytes = 0
            val pair = handle to pushStream
            handle = null
            pushStream = null
            pair
        }
        if (h != null) {
            // Stop recognition before closing it, bounded so a stuck service cannot stall teardown.
            runCatching { h.stop.invoke().get(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS) }
        }
        h?.recognizer?.close()
        push?.close()
        // The configs are closed only after the recognizer and push stream that depend on them.
        synchronized(lock) {
            audioConfig?.close()
            languageConfig?.close()
            speechConfig?.close()
            audioConfig = null
            languageConfig = null
            speechConfig = null
        }
    }

    private fun reportError(message: String) {
        // Report the first failure only, and mark the session dead so no further audio is
        // buffered or written.
        val first = synchronized(lock) {
            // Later errors still clear the buffer but do not reach the sink. Setting errored also
            // stops further writes to an armed push stream.
            val already = errored
            errored = true
            pendingAudio.clear()
            pendingBytes = 0
            !already
        }
        if (first) sink.onError(message)
    }

    private fun notifySessionStopped() {
        // Guards against onEnd being sent twice, once by sessionStopped and once by onStop when
        // recognition was never armed.
        if (finished.compareAndSet(false, true)) sink.onEnd()
    }

    private class RecognizerHandle(
        val recognizer: Recognizer,
        val start: () -> Future<Void>,
        val stop: () -> Future<Void>,
        val setToken: (String) -> Unit,
    )

    public companion object {
        // 16 kHz, 16-bit mono: a chunk of 3200 bytes is 100 ms, ten chunks a second.
        public const val CHUNKS_PER_SECOND = 10
        public const val MAX_LANGUAGES = 4
        public const val CHUNK_BYTES = 3200

        // One minute of 16 kHz 16-bit mono audio captured before recognition starts, never more.
        private const val MAX_BUFFER_BYTES = 16_000 * 2 * 60
        private const val SEGMENTATION_SILENCE_MS = 1000
        private const val UNKNOWN_SPEAKER = "Unknown"
        private const val TICKS_PER_MS = 10_000L
        private const val START_TIMEOUT_SECONDS = 10L
        private const val STOP_TIMEOUT_SECONDS = 5L
        private const val JOIN_TIMEOUT_MS = 500L
    }
}
