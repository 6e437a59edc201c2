package com.bravitro.engine.client.audio

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * A dictation session that starts out on the recorded [framework] recognizer and,
 * when [deviceSpeechAvailable] asks for live mode, switches to a recognizer built
 * by [speechRecognizerFactory] from the live recognizer factory.
 *
 * The live factory is looked up in the background from construction. When that
 * lookup fails, dictation stays on the recorded path; when it takes longer than
 * [LIVE_LOOKUP_TIMEOUT_MS], the dictation is declined and the listener is told why.
 */
internal class VoiceDictation(
    /** Recorded-path recognizer, released together with this session. */
    private val framework: ComposerCallbacks,
    private val deviceSpeechAvailable: () -> DictationMode,
    private val speechRecognizerFactory: (RecognizerFactory) -> ComposerCallbacks,
) : ComposerCallbacks {

    private val log = Logger.withTag("Voice")

    /**
     * [SupervisorJob] so a transcriber failure cannot cancel later dictations, and a
     * [CoroutineExceptionHandler] so a failed start is logged with its cause class.
     */
    private val scope =
        CoroutineScope(
            Dispatchers.Main.immediate +
                SupervisorJob() +
                CoroutineExceptionHandler { _, error ->
                    log.e(error) { "[VOICE] dictation start failed cause=${error::class.simpleName}" }
                },
        )

    /** Live recognizer factory, set once the background lookup has succeeded. */
    @Volatile private var transcript: RecognizerFactory? = null
    /**
     * The lookup starts as soon as the session is built, on the Default dispatcher, and runs only
     * once. Every live start awaits this same Deferred, so starts after the first get the stored
     * result at once. Setting transcript here also lets hasResult see a successful lookup without
     * awaiting it.
     */
    private val lookupDeferred = scope.async(Dispatchers.Default) {
        try {
            liveRecognizerFactory().also { transcript = it }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            log.w {
                "[VOICE] degraded: live recognizer unavailable " +
                    "cause=${error::class.simpleName}: ${error.message}; dictation is recorded"
            }
            // A null result means the lookup failed, which start treats as staying on the recorded
            // path. A timeout is a different case, told apart through LookupResult.
            null
        }
    }

    /** Live recognizer, created on first use and reused for the whole session. */
    private var framework2: ComposerCallbacks? = null
    /**
     * Every public state flow switches to whichever recognizer this holds. It starts on the
     * recorded recognizer.
     */
    private val active = MutableStateFlow(framework)

    /**
     * Holds the job of the latest start only; starting, cancel and stop read it.
     */
    private var job: Job? = null

    /** True from [start] until its job has finished. */
    private val busy = MutableStateFlow(false)

    /**
     * Turns true once the live lookup has succeeded, even before any live recognizer has been
     * created.
     */
    override fun hasResult(): Boolean = framework.hasResult() || transcript != null

    /**
     * busy covers the gap between start and the chosen recognizer actually recording, so
     * isRecording reads true from the moment start is called. transformLatest drops the old
     * recognizer's flow whenever active changes.
     */
    override val isRecording: StateFlow<Boolean> = combine(
        flow = busy,
        flow2 = active.transformLatest { emitAll(it.isRecording) },
    ) { starting, recording -> starting || recording }
        .stateIn(scope, SharingStarted.Eagerly, initialValue = false)

    /**
     * Eager sharing keeps each value current even with no collector, so .value is always up to
     * date.
     */
    override val partialText: StateFlow<String> = flatMapStarted("") { it.partialText }
    override val audioLevel: StateFlow<Float> = flatMapStarted(0f) { it.audioLevel }
    override val finalText: StateFlow<String> = flatMapStarted("") { it.finalText }

    /** True while a start is pending or either recognizer is busy. */
    override val isBusy: Boolean get() = starting || framework.isBusy || framework2?.isBusy == true

    /**
     * False before the first start, and false again once that job has completed or been cancelled.
     */
    private val starting get() = job?.isActive ?: false

    /**
     * Picks the recognizer for this dictation and starts it. A start is ignored while
     * another one is pending or while the last dictation is still recording or shown.
     */
    override fun start(
        listener: RecognitionListener,
        partialResults: Boolean,
        phrases: List<String>,
    ) {
        // The scope is no longer active after release, so every later start is ignored.
        if (!scope.isActive || starting) return
        // Only the active recognizer is checked. For example, leftover partial text "hello" blocks
        // a new start until that recognizer clears it.
        if (active.value.isRecording.value || active.value.partialText.value.isNotEmpty()) {
            log.i { "[VOICE] start ignored: the last dictation is still on screen" }
            return
        }
        // The mode is read when start is called, so a change made while the job waits does not
        // affect this dictation.
        val mode = deviceSpeechAvailable()
        // Set before launching so isRecording flips at once, even if the Main.immediate job
        // suspends right away.
        busy.value = true
        val job =
            scope.launch {
                try {
                    val upgraded =
                        if (!awaitClosed()) {
                            log.w { "[VOICE] ended reason=previous-dictation-still-closing waitedMs=$CLOSE_WAIT_MS" }
                            listener.onError(DefaultStrings.message(UiString.VOICE_RECORDING_FAILED))
                            return@launch
                        } else when (mode) {
                            DictationMode.RECORDED -> null
                            DictationMode.LIVE -> {
                                // A timeout cancels only this await, not lookupDeferred itself, so
                                // the lookup keeps running and a later start can still use its
                                // result. Wrapping the result lets null mean "timed out" while
                                // LookupResult(null) means "lookup failed".
                                val lookup = withTimeoutOrNull(LIVE_LOOKUP_TIMEOUT_MS.milliseconds) {
                                    LookupResult(lookupDeferred.await())
                                }
                                when {
                                    lookup == null -> {
                                        log.w {
                                            "[VOICE] degraded: live recognizer lookup exceeded " +
                                                "$LIVE_LOOKUP_TIMEOUT_MS ms; this dictation is not recorded"
                                        }
                                        listener.onError(DefaultStrings.message(UiString.VOICE_LIVE_UNAVAILABLE))
                                        return@launch
                                    }

                                    // Creates the live recognizer only on first use and reuses it
                                    // for later live dictations.
                                    lookup.transcript != null -> speechRecognizerFor(lookup.transcript)

                                    // the live lookup failed; stay on the recorded path
                                    else -> null
                                }
                            }
                        }
                    val target = upgraded ?: framework
                    // The recorded recognizer is stopped before the live one starts, so the two
                    // never record at the same time.
                    if (target !== framework) framework.stop()
                    active.value = target
                    target.start(listener, partialResults, phrases)
                } finally {
                    // Runs on every exit: early return, cancellation, or an exception from
                    // target.start. An exception then goes to the scope's handler.
                    busy.value = false
                }
            }
        // Stored after launch. With Main.immediate, the body may already have suspended at
        // awaitClosed by this point.
        this.job = job
    }

    /**
     * A plain holder, needed because withTimeoutOrNull already uses null to signal a timeout.
     */
    private class LookupResult(val transcript: RecognizerFactory?)

    override fun tryStart(listener: RecognitionListener): Boolean {
        /**
         * This path only ever uses the recorded recognizer. It refuses while the live recognizer
         * is still busy.
         */
        if (!scope.isActive || starting || framework2?.isBusy == true) return false
        val started = framework.tryStart(listener)
        if (started) {
            active.value = framework
        }
        return started
    }

    override fun cancel() {
        // Cancelling a pending start means no recognizer is started, and its finally block clears
        // busy. Once the start has finished, the call goes to the active recognizer instead.
        if (starting) job?.cancel() else active.value.cancel()
    }

    override fun stop() {
        if (starting) job?.cancel() else active.value.stop()
    }

    /**
     * Waits up to [CLOSE_WAIT_MS] for both recognizers to become idle, polling every
     * [POLL_INTERVAL_MS]. Returns false when they are still busy at the timeout.
     */
    private suspend fun awaitClosed(): Boolean =
        withTimeoutOrNull(CLOSE_WAIT_MS.milliseconds) {
            // While no live recognizer exists, only the recorded one is checked. At 50 ms per poll
            // and a 3000 ms limit, this polls at most about 60 times.
            while (framework.isBusy || framework2?.isBusy == true) {
                delay(POLL_INTERVAL_MS)
            }
            true
        } ?: false

    /**
     * After the first call the factory argument is ignored, because the cached recognizer is
     * returned.
     */
    private fun speechRecognizerFor(factory: RecognizerFactory): ComposerCallbacks =
        framework2 ?: speechRecognizerFactory(factory).also { framework2 = it }

    /** Follows the given flow of whichever recognizer is currently active. */
    private fun <T> flatMapStarted(initialValue: T, select: (ComposerCallbacks) -> Flow<T>): StateFlow<T> =
        active.transformLatest { emitAll(select(it)) }
            .stateIn(scope, SharingStarted.Eagerly, initialValue)

    override fun release() {
        // The scope is cancelled first so the lookup, any pending start and the flow collections
        // stop before the recognizers are released.
        scope.cancel()
        framework.release()
        framework2?.release()
    }

    private companion object {
        /** How long a live dictation waits for the live recognizer lookup. */
        const val LIVE_LOOKUP_TIMEOUT_MS = 10_000L

        /** How long a start waits for the previous dictation to close. */
        const val CLOSE_WAIT_MS = 3_000L

        /** Poll interval while waiting for the previous dictation to close. */
        const val POLL_INTERVAL_MS = 50L
    }
}
