package com.bravitro.engine.client.voice

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.audio.VoiceInputMode
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A [ComposerCommands] facade that chooses, once per dictation, the recognizer the dictation runs
 * on: the live recognizer built by [recognizerFactory] when the mode is LIVE and a recognizer
 * session is available, or [primaryRecognizer] otherwise.
 *
 * The live recognizer is built on first use and reused for the rest of this controller's life.
 */
class DictationController(
    internal val primaryRecognizer: ComposerCommands,
    private val modeSupplier: () -> VoiceInputMode,
    private val recognizerFactory: (RecognizerSession) -> ComposerCommands,
) : ComposerCommands {
    internal val logger = Logger.withTag("Voice")
    /**
     * SupervisorJob keeps one failed dictation from cancelling the scope and the eagerly shared
     * flows that run in it.
     */
    private val scope = CoroutineScope(
        Dispatchers.Main.immediate + SupervisorJob() + DictationErrorLogger(CoroutineExceptionHandler.Key, this),
    )

    /** Session found by the background lookup, once it has succeeded. */
    @Volatile
    internal var recorded: RecognizerSession? = null

    /** Background lookup of the live recognizer session; null when none is available. */
    internal val pendingLookup: Deferred<RecognizerSession?> = scope.async(Dispatchers.Default) {
        try {
            createRecognizer().also { recorded = it }
        } catch (e: CancellationException) {
            // Rethrown so cancelling the scope cancels the lookup instead of turning it into a
            // null "no session" result.
            throw e
        } catch (e: Throwable) {
            logger.w(
                "[VOICE] degraded: live recognizer unavailable " +
                    "cause=${e::class.simpleName}: ${e.message}; dictation is " +
                    "recorded",
            )
            null
        }
    }

    /** Live recognizer once the factory has been invoked; later dictations reuse it. */
    internal var cached: ComposerCommands? = null

    /** Recognizer whose state the public flows mirror. */
    internal val currentRecognizer = MutableStateFlow(primaryRecognizer)

    /** Job choosing and starting the recognizer for the current dictation. */
    private var dictationJob: Job? = null

    /** True while a dictation is being set up. */
    internal val busyFlow = MutableStateFlow(false)

    /**
     * activeState is also true during setup, so the UI shows activity before the chosen recognizer
     * reports its own state.
     */
    override val activeState: StateFlow<Boolean> = combine(
        busyFlow,
        currentRecognizer.transformLatest(FlowEmitter()),
        OrCombiner(),
    ).stateIn(scope, SharingStarted.Eagerly, false)

    override val finalText: StateFlow<String> = mirror("") { it.finalText }

    override val audioLevel: StateFlow<Float> = mirror(0.0f) { it.audioLevel }

    override val partialText: StateFlow<String> = mirror("") { it.partialText }

    private companion object {
        /** Wall-clock cap on the live recognizer lookup for one dictation. */
        const val LIVE_LOOKUP_TIMEOUT_MS = 10_000L

        /**
         * Bounded wait for the previous dictation's recognizers to stop recognizing before a new
         * capture starts; when it expires the press fails.
         */
        const val CLOSE_WAIT_MS = 3_000L

        /** Poll cadence for that wait. */
        const val POLL_INTERVAL_MS = 50L
    }

    /**
     * The lookup only sets recorded after it succeeds, so this can turn true later in the
     * controller's life.
     */
    override val isAvailable: Boolean
        get() = primaryRecognizer.isAvailable || recorded != null

    /**
     * Counts setup as recognizing even before either recognizer has started.
     */
    override val isRecognizing: Boolean
        get() = isDictating || primaryRecognizer.isRecognizing || cached?.isRecognizing == true

    /** Mirrors [selector] of whichever recognizer is current. */
    private fun <T> mirror(initial: T, selector: (ComposerCommands) -> Flow<T>): StateFlow<T> =
        currentRecognizer.transformLatest(CollectFlow(selector))
            .stateIn(scope, SharingStarted.Eagerly, initial)

    private val isDictating: Boolean
        get() = dictationJob?.isActive ?: false

    override fun begin(command: ChatChannel): Boolean {
        // Refused while a setup job runs or the live recognizer is still capturing, so two
        // recognizers never record at once.
        if (!scope.isActive || isDictating) return false
        if (cached?.isRecognizing == true) return false
        if (!primaryRecognizer.begin(command)) return false
        // begin always runs on the primary recognizer, so the public flows are pointed back at it.
        currentRecognizer.value = primaryRecognizer
        return true
    }

    /** Waits until no recognizer is recognizing; false when [CLOSE_WAIT_MS] passes first. */
    internal suspend fun awaitIdle(): Boolean =
        withTimeoutOrNull(CLOSE_WAIT_MS.milliseconds) {
            while (primaryRecognizer.isRecognizing || cached?.isRecognizing == true) {
                delay(POLL_INTERVAL_MS)
            }
            true
        } ?: false

    /** Builds the live recognizer on first use and reuses it afterwards. */
    internal fun recognizerFor(session: RecognizerSession): ComposerCommands {
        // Later sessions are ignored once a live recognizer exists; it is built from the first
        // session only.
        val existing = cached
        if (existing != null) return existing
        return recognizerFactory(session).also { cached = it }
    }

    override fun start(command: ChatChannel, fromTap: Boolean, hotwordPhrases: List<String>) {
        if (!scope.isActive || isDictating) return
        val current = currentRecognizer.value
        // A non-empty finalText means the previous result has not been consumed; starting now
        // would replace it on screen.
        if (current.activeState.value || current.finalText.value.isNotEmpty()) {
            logger.i("[VOICE] start ignored: the last dictation is still on screen")
            return
        }
        // Read once when start is called, so a mode change during setup does not affect this
        // dictation.
        val mode = modeSupplier()
        // Launched: choosing the recognizer suspends, and start must return at once.
        busyFlow.value = true
        dictationJob = scope.launch {
            try {
                // The previous dictation may still be closing; starting a new capture while a
                // recognizer is still recognizing is refused after CLOSE_WAIT_MS, which is 3,000
                // ms, or about 60 polls.
                if (!awaitIdle()) {
                    logger.w("[VOICE] ended reason=previous-dictation-still-closing waitedMs=$CLOSE_WAIT_MS")
                    command.showError(DefaultStrings.get(UiText.VOICE_RECORDING_FAILED))
                    return@launch
                }
                val next: ComposerCommands = when (mode) {
                    VoiceInputMode.RECORDED -> primaryRecognizer
                    VoiceInputMode.LIVE -> {
                        // Caps the wait for the background lookup; a timeout leaves this
                        // dictation unrecorded.
                        val get = withTimeoutOrNull(
                            LIVE_LOOKUP_TIMEOUT_MS.milliseconds,
                            AwaitTranscript(this@DictationController),
                        )
                        // A null here means the wait timed out, which is different from a finished
                        // lookup whose result is null; only the timeout fails the press.
                        if (get == null) {
                            logger.w("[VOICE] degraded: live recognizer lookup exceeded $LIVE_LOOKUP_TIMEOUT_MS ms; this dictation is not recorded")
                            command.showError(DefaultStrings.get(UiText.VOICE_LIVE_UNAVAILABLE))
                            return@launch
                        }
                        // When the lookup found no session, the dictation falls back to the
                        // primary recognizer instead of failing.
                        get.result?.let(::recognizerFor) ?: primaryRecognizer
                    }
                }
                // Identity check: any recognizer built by the factory is a different instance from
                // the primary one.
                if (next !== primaryRecognizer) {
                    // Stop the primary recognizer before handing the dictation to the live one.
                    primaryRecognizer.stop()
                }
                currentRecognizer.value = next
                next.start(command, fromTap, hotwordPhrases)
            } finally {
                // Runs on every exit path, including timeout, early return and cancellation by
                // cancel or stop, so activeState cannot stay stuck at true.
                busyFlow.value = false
            }
        }
    }

    // While a dictation is being set up, cancel and stop end that setup; otherwise they go to
    // the current recognizer.
    override fun cancel() {
        // While setup runs, the chosen recognizer has not started yet, so cancelling the job is
        // enough.
        if (isDictating) {
            dictationJob?.cancel()
        } else {
            currentRecognizer.value.cancel()
        }
    }

    override fun stop() {
        if (isDictating) {
            dictationJob?.cancel()
        } else {
            currentRecognizer.value.stop()
        }
    }

    /**
     * The scope is cancelled first so a pending lookup or setup cannot start a recognizer that is
     * about to be disposed.
     */
    override fun dispose() {
        scope.cancel()
        primaryRecognizer.dispose()
        cached?.dispose()
    }

    /** Outcome of the bounded live lookup; [result] is null when no session was found. */
    internal class LookupResult(val result: RecognizerSession?)
}
