package com.bravitro.engine.client.voice

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.audio.ConversationPhrase
import com.bravitro.engine.client.audio.LatencyTimer
import com.bravitro.engine.client.audio.VoiceSessionState
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Runs a voice conversation: opens a recognizer stream, fetches a region token, keeps the
 * token fresh, restarts the stream after a failure, and publishes the state, the in-progress
 * transcript, the microphone level and the completed phrases.
 *
 * `start` opens one session bound to the controller's scope; `cancel` closes it.
 */
class ConversationController(
    /** Opens the recognizer stream and reports the speaker count. */
    internal val tokenProvider: RecognizerSession,
    /** Grants region tokens and reports whether AI use is permitted. */
    internal val recognizer: AudioCapture3,
    /** Maps a speaker count to the locales the recognizer is configured with. */
    internal val localeProvider: (Int) -> List<String>,
) {
    /** Where the conversation stands. */
    enum class State2 { IDLE, STARTING, LIVE, PAUSED, STOPPING }

    /** How a capture session came to an end. */
    private sealed interface Outcome {
        /** The user ended the conversation and nothing failed. */
        data object Stopped : Outcome
        /** The token request was declined. */
        data object Declined : Outcome
        /** The AI permission was withdrawn. */
        data object Withdrawn : Outcome
        /** The recognizer stream could not be opened. */
        data object Microphone : Outcome
        /** No token was granted; [notice] says why. */
        data class Refused(val notice: VoiceSessionState) : Outcome
        /** Mid-capture trouble: the recognizer reported an error. The session is restarted on this. */
        data class Failed(val reason: String) : Outcome
    }

    /**
     * Per-conversation state. It survives restarts, so phraseCount and paused carry across
     * streams.
     */
    internal inner class Session(val live: Boolean) {
        var job: Job? = null
        var activeRecognizer: RecognitionCallback? = null
        var paused: Boolean = false
        val stopSignal = CompletableDeferred<Unit>()
        var phraseCount: Int = 0

        /** A collector for one recognizer stream of this session. */
        fun newCollector(): PhraseCollector = PhraseCollector(this)
    }

    internal val logger = Logger.withTag("Conversation")
    internal val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    internal var session: Session? = null

    internal val mutableState = MutableStateFlow(State2.IDLE)
    /** Where the session stands. */
    val state: StateFlow<State2> = mutableState.asStateFlow()

    internal val mutableTranscript = MutableStateFlow("")
    /** The in-progress phrase, updated while the conversation is live. */
    val transcript: StateFlow<String> = mutableTranscript.asStateFlow()

    internal val mutableLevel = MutableStateFlow(0f)

    /** The microphone level, updated while the conversation is live. */
    val level: StateFlow<Float> = mutableLevel.asStateFlow()

    /**
     * Extra buffer lets callbacks emit without suspending.
     */
    internal val mutablePhrases = MutableSharedFlow<ConversationPhrase>(extraBufferCapacity = PHRASE_BUFFER_SIZE)

    /** Completed phrases, in order. */
    val phrases: SharedFlow<ConversationPhrase> = mutablePhrases.asSharedFlow()

    private val mutableNotice = MutableStateFlow<VoiceSessionState?>(null)
    /** The latest notice for the screen, or null. */
    val notice: StateFlow<VoiceSessionState?> = mutableNotice.asStateFlow()

    /** Dismisses the notice. */
    fun clearNotice() { mutableNotice.value = null }

    /** Begins a conversation. No-op while one is open. */
    fun start(live: Boolean = true) {
        // After cancel() the scope is inactive, so start never reopens.
        if (!scope.isActive || session != null) return
        val s = Session(live)
        // The session is stored before the launch, so a second start in the meantime is a no-op.
        session = s
        mutableNotice.value = null
        mutableState.value = State2.STARTING
        s.job = scope.launch { runSession(s) }
    }

    /** Pauses the listening without ending the conversation. */
    fun pause() {
        val s = session ?: return
        // Only a LIVE conversation can pause. STARTING and STOPPING are ignored.
        if (mutableState.value != State2.LIVE) return
        s.paused = true
        // The flag is kept on the session as well, so a recognizer opened later starts paused.
        s.activeRecognizer?.setPaused(true)
        mutableState.value = State2.PAUSED
        mutableTranscript.value = ""
        mutableLevel.value = 0f
    }

    /** Resumes a paused conversation. */
    fun resume() {
        val s = session ?: return
        if (mutableState.value != State2.PAUSED) return
        s.paused = false
        s.activeRecognizer?.setPaused(false)
        mutableState.value = State2.LIVE
    }

    /**
     * Ends the conversation; the recognizer's last phrase is still awaited. No-op while
     * already [State2.STOPPING].
     */
    fun stop() {
        val s = session ?: return
        if (mutableState.value == State2.STOPPING) return
        mutableState.value = State2.STOPPING
        // Completing is idempotent. It ends the select in recordOnce and also blocks any further
        // restart in runSession.
        s.stopSignal.complete(Unit)
        s.activeRecognizer?.let { r ->
            scope.launch(Dispatchers.Default, block = ClearSessionLambda(r))
        }
    }

    /** Abandons the conversation and the controller's scope. */
    fun cancel() {
        // The session job is cancelled before the scope, so its finally blocks still run.
        session?.job?.cancel()
        scope.cancel()
    }

    // Runs capture sessions until one ends for good. A failure is followed by a restart unless
    // the previous restart was recent, the restart budget is spent, or the user stopped.
    internal suspend fun runSession(s: Session) {
        var restarts = 0
        var mark: TimeMark? = null

        try {
            var outcome = recordOnce(s)
            while (true) {
                when (val o = outcome) {
                    is Outcome.Failed -> {
                        // The recognizer is stopped before either a restart or the end, so two
                        // streams never run together.
                        recognizer.stop()
                        // A failure within TOKEN_MIN_LIFETIME_MS of the last restart is not retried.
                        val shortLived = mark?.elapsedNow()?.inWholeMilliseconds?.let { it < TOKEN_MIN_LIFETIME_MS } ?: false
                        // Restarts need both: the budget allows at most MAX_RESTARTS restarts, so
                        // at most six capture sessions in all, and no stop has been requested.
                        if (!shortLived && restarts < MAX_RESTARTS && !s.stopSignal.isCompleted) {
                            restarts++
                            mark = TimeSource.Monotonic.markNow()
                            logger.w { "[CONVERSATION] repaired: recognizer restarted reason=${o.reason} restarts=$restarts" }
                            mutableNotice.value = VoiceSessionState.RECONNECTED
                            mutableState.value = State2.STARTING
                            outcome = recordOnce(s)
                            continue
                        }
                        logger.w { "[CONVERSATION] ended reason=${o.reason} restarts=$restarts phrases=${s.phraseCount}" }
                        mutableNotice.value = VoiceSessionState.INTERRUPTED
                        break
                    }
                    is Outcome.Refused -> { mutableNotice.value = o.notice; break }
                    Outcome.Microphone -> { mutableNotice.value = VoiceSessionState.MICROPHONE; break }
                    // A user stop, a declined token, or a withdrawn permission: there is
                    // nothing to restart.
                    Outcome.Declined, Outcome.Stopped, Outcome.Withdrawn -> break
                }
            }
        } finally {
            // NonCancellable lets the reset run after cancel(), so state and session are not left
            // stuck.
            withContext(NonCancellable, ResetStateJob(s, this))
        }
    }

    // Runs one capture session against a fresh token and reports how it ended.
    private suspend fun recordOnce(s: Session): Outcome {
        val collector = s.newCollector()

        val rec = try {
            withContext(Dispatchers.Default) { tokenProvider.openStream(collector) }
        } catch (e: CancellationException) {
            // Rethrown so that the generic catch below does not turn a cancellation into a
            // microphone outcome.
            throw e
        } catch (e: Exception) {
            // The recognizer stream could not be opened.
            logger.w { "[CONVERSATION] ended reason=capture-start cause=${e::class.simpleName}" }
            return Outcome.Microphone
        }
        s.activeRecognizer = rec
        // A pause made before this stream existed is applied to it here, including after a
        // restart.
        if (s.paused) withContext(Dispatchers.Default, SetTrueLambda(rec))
        var watch: Job? = null
        var refresh: Job? = null
        // Times how long each token streams; the token source records it.
        val latency = LatencyTimer(recognizer)

        try {
            // Wrapped so that a declined request (null) is told apart from a timeout.
            val result = withTimeoutOrNull(TOKEN_TIMEOUT_MS.milliseconds) {
                // A null answer means declined. Wrapping it keeps that apart from the null that
                // withTimeoutOrNull returns on timeout.
                TokenResult(requestToken(interactive = true))
            }
            if (result == null) {
                logger.w { "[CONVERSATION] ended reason=token-timeout waitedMs=$TOKEN_TIMEOUT_MS" }
                return Outcome.Refused(VoiceSessionState.UNAVAILABLE)
            }
            val token = result.access

            val granted = when (token) {
                is SpeechAccess.Granted -> token
                is SpeechAccess.Refused -> {
                    logger.w { "[CONVERSATION] ended reason=no-token ${token.reason} notice=${token.notice}" }
                    val status = when (token.notice) {
                        PlanStatus.UNAVAILABLE -> VoiceSessionState.UNAVAILABLE
                        PlanStatus.LIMIT_MINUTES -> VoiceSessionState.LIMIT_MINUTES
                        PlanStatus.LIMIT_LATER -> VoiceSessionState.LIMIT_LATER
                        PlanStatus.PLAN -> VoiceSessionState.PLAN
                    }
                    return Outcome.Refused(status)
                }
                null -> return Outcome.Declined
            }

            val t = Token(granted.token.token, granted.token.region, granted.token.expiresInMs, TimeSource.Monotonic.markNow())

            // Ends the session if AI use is not permitted, now or later.
            if (!recognizer.listeningState.value) return Outcome.Withdrawn
            watch = scope.launch {
                recognizer.listeningState.first(NegateLambda())
                // complete is a no-op if a recognizer error already finished this collector, so
                // the first cause wins.
                collector.transcriptResult.complete("ai-permission-withdrawn")
            }

            // A live session caps the count passed to localeProvider at MAX_LOCALES.
            val locales = withContext(Dispatchers.Default) {
                // In a live session a count of 6 becomes 4. Otherwise the count passes unchanged.
                val speakers = if (s.live) minOf(tokenProvider.state, MAX_LOCALES) else tokenProvider.state
                localeProvider(speakers)
            }
            logger.i { "[CONVERSATION] live region=${t.region} locales=$locales speakers=${s.live}" }
            withContext(Dispatchers.Default, ApplyArgsLambda(rec, t, locales, s))
            latency.start(granted.token.tokenId)
            // Only STARTING moves on. A stop that arrived during start-up keeps STOPPING.
            if (mutableState.value == State2.STARTING) {
                mutableState.value = if (s.paused) State2.PAUSED else State2.LIVE
            }

            refresh = scope.launch { refreshToken(rec, t, latency) }

            // Waits for a user stop (null), a withdrawn permission, or a recognizer error.
            val ended = select<String?> {
                s.stopSignal.onAwait(NullStringLambda())
                collector.transcriptResult.onAwait(TextIdentityLambda())
            }
            return when (ended) {
                "ai-permission-withdrawn" -> Outcome.Withdrawn
                null -> {
                    // Stops the recognizer and waits a bounded time for it to report the end;
                    // a missed end is logged because the last phrase may be lost.
                    withContext(Dispatchers.Default, TriggerLambda(rec))
                    // Bounded so that a recognizer that never calls onEnd cannot hold the stop
                    // open.
                    if (withTimeoutOrNull(FINISH_TIMEOUT_MS.milliseconds, AwaitDeferredLambda(collector)) == null) {
                        logger.w { "[CONVERSATION] degraded: finish not reported within $FINISH_TIMEOUT_MS ms; last phrase may be missing" }
                    }
                    logger.i { "[CONVERSATION] stopped phrases=${s.phraseCount}" }
                    Outcome.Stopped
                }
                else -> Outcome.Failed(ended)
            }
        } finally {
            refresh?.cancel()
            watch?.cancel()
            // NonCancellable lets the stream be disposed even when the session job is being
            // cancelled.
            withContext(NonCancellable + Dispatchers.Default, DisposeResultLambda(rec))
            // The identity check leaves alone a recognizer that a later call has already installed
            // in the session.
            if (s.activeRecognizer === rec) s.activeRecognizer = null
            latency.stop()
        }
    }

    /** The region token with its region and lifetime. The clock starts when it is received. */
    internal class Token(val token: String, val region: String, val expiresInMs: Long, val received: TimeMark) {
        /** Milliseconds left before the token expires. */
        fun remainingMs(): Long = expiresInMs - received.elapsedNow().inWholeMilliseconds
    }

    /** A token request's answer, possibly null, so that it can be told apart from a timeout. */
    private class TokenResult(val access: SpeechAccess?)

    internal suspend fun requestToken(interactive: Boolean): SpeechAccess? = try {
        recognizer.prepare(interactive)
    } catch (e: AiPermissionDeclinedException) {
        // A declined request is not an error: there is simply no token.
        null
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not turned into a refusal.
        throw e
    } catch (e: Exception) {
        // Any other failure becomes a refusal naming the exception type.
        SpeechAccess.Refused("token-request ${e::class.simpleName}")
    }

    // Refreshes the region token TOKEN_MIN_LIFETIME_MS before it expires, waiting at least
    // MIN_REFRESH_DELAY_MS, and hands each new token to the recognizer.
    internal suspend fun refreshToken(rec: RecognitionCallback, start: Token, latency: LatencyTimer) {
        val t = AtomicReference<Token?>(start)
        while (scope.isActive) {
            // Waits until TOKEN_MIN_LIFETIME_MS before expiry, but never less than
            // MIN_REFRESH_DELAY_MS. A token with 600_000 ms left waits 540_000 ms. One with 30_000
            // ms left would give -30_000, which is raised to 5_000.
            delay((t.get()!!.remainingMs() - TOKEN_MIN_LIFETIME_MS).coerceAtLeast(MIN_REFRESH_DELAY_MS).milliseconds)
            val g = requestToken(interactive = false) as? SpeechAccess.Granted ?: run {
                logger.w { "[CONVERSATION] token refresh got none; the recognizer keeps its token until it expires" }
                return
            }
            t.set(Token(g.token.token, g.token.region, g.token.expiresInMs, TimeSource.Monotonic.markNow()))
            withContext(Dispatchers.Default, ApplyElementLambda(rec, t))
            latency.restart(g.token.tokenId)
        }
    }

    // Receives the callbacks of one recognizer stream for a session.
    internal inner class PhraseCollector(internal val session: Session) : RecognitionListener {
        /**
         * The first completion ends the session. The value is either the withdrawal marker or a
         * "recognizer: " message, so the two never collide.
         */
        val transcriptResult = CompletableDeferred<String>()
        val finished = CompletableDeferred<Unit>()

        // Hops onto the controller's scope before touching any state.
        private fun launchOn(block: () -> Unit) {
            // Callbacks may arrive on any thread. State is only touched on the scope's main
            // dispatcher.
            scope.launch(block = StateMatchLambda(this@ConversationController, this, block))
        }

        override fun onAudio(bytes: ByteArray) {}

        override fun onVolume(level: Float) = launchOn {
            // The level is dropped unless LIVE, so it stays at the 0 that pause set.
            if (mutableState.value == State2.LIVE) mutableLevel.value = level
        }

        override fun onPartial(text: String) = launchOn {
            if (mutableState.value == State2.LIVE) mutableTranscript.value = text
        }

        override fun onPhrase(text: String, locale: String?, timestamp: Long, speaker: String?) = launchOn {
            // Cleared even for empty text, so a blank phrase still removes the in-progress line.
            mutableTranscript.value = ""
            val trimmed = text.trim()
            if (trimmed.isEmpty()) return@launchOn
            session.phraseCount += 1
            // tryEmit never suspends. It fails only when PHRASE_BUFFER_SIZE phrases are waiting on
            // a slow collector.
            if (!mutablePhrases.tryEmit(ConversationPhrase(trimmed, speaker, locale))) {
                // The buffer is full: a phrase has been dropped, and that is said.
                logger.w { "[CONVERSATION] degraded: phrase buffer full, a phrase was dropped" }
            }
        }

        // Ends the session as failed with the recognizer's message.
        override fun onError(message: String) {
            transcriptResult.complete("recognizer: $message")
        }

        override fun onEnd() {
            finished.complete(Unit)
        }
    }

    private companion object {
        /** Cap on the count a live session passes to [localeProvider]. */
        const val MAX_LOCALES = 4

        /** Completed phrases buffered ahead of slow collectors before one is dropped. */
        const val PHRASE_BUFFER_SIZE = 256

        /** How many times a conversation restarts after a failure before it ends. */
        const val MAX_RESTARTS = 5

        /**
         * A failure this soon after the last restart is not retried; tokens are also
         * refreshed this long before they expire.
         */
        const val TOKEN_MIN_LIFETIME_MS = 60_000L

        /** How long a stop waits for the recognizer to report that it finished. */
        const val FINISH_TIMEOUT_MS = 15_000L

        /** The shortest wait before a token refresh. */
        const val MIN_REFRESH_DELAY_MS = 5_000L

        /** How long a session waits for a token. */
        const val TOKEN_TIMEOUT_MS = 45_000L
    }
}
