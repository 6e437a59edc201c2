/*
 * Runs one voice conversation session at a time on top of a recognizer, publishing its state, live
 * caption, input level, final phrases and a user-facing notice as flows. start launches a
 * coroutine that loops over monitorSession. Each pass creates a recognizer, fetches a token,
 * starts capture and waits until stop is called or the recognizer reports a failure; runSession
 * then decides whether to restart or end. Recognizer callbacks are relayed onto the controller's
 * main-dispatcher scope before they touch any flow. The Session object is shared between the
 * public controls and the running loop, and stop works by completing its finished signal.
 */
package com.bravitro.engine.client.audio

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * phrasesProvider receives a cap on how many locales to include and returns the locale list passed
 * to the recognizer.
 */
internal class ConversationController(
    private val recognizerFactory: RecognizerFactory,
    private val tokenSource: ClientConfigStore,
    private val phrasesProvider: (maxLocales: Int) -> List<String>,
) {
    private val logger = Logger.withTag("Conversation")
    /**
     * SupervisorJob keeps one failed child coroutine, such as a callback relay, from cancelling
     * the scope and with it the session loop; Main.immediate runs launched work at once when
     * already on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    /**
     * Non-null exactly while a session loop runs; runSession clears it in its finally block, which
     * is what lets start be called again.
     */
    private var session: Session? = null

    private val mutableState = MutableStateFlow(SessionState.IDLE)
    val state: StateFlow<SessionState> = mutableState.asStateFlow()

    private val mutableCaption = MutableStateFlow(Caption.empty())
    val caption: StateFlow<Caption> = mutableCaption.asStateFlow()

    private val mutableLevel = MutableStateFlow(0f)
    val level: StateFlow<Float> = mutableLevel.asStateFlow()

    /**
     * With no replay, collectors see only phrases emitted after they subscribe; the extra buffer
     * lets tryEmit succeed without suspending until 256 phrases are waiting on a slow collector.
     */
    private val mutablePhrases = MutableSharedFlow<ConversationPhrase>(
        extraBufferCapacity = PHRASE_BUFFER_CAPACITY,
    )
    val phrases: SharedFlow<ConversationPhrase> = mutablePhrases.asSharedFlow()

    /**
     * Holds the last reason to show the user, such as a microphone problem, a limit, a reconnect
     * or an interruption; it outlives the session and is cleared only by start or clearNotice.
     */
    private val mutableNotice = MutableStateFlow<VoiceSessionState?>(null)
    val notice: StateFlow<VoiceSessionState?> = mutableNotice.asStateFlow()

    fun clearNotice() {
        mutableNotice.value = null
    }

    fun start(manual: Boolean = true) {
        // Does nothing after dispose has cancelled the scope or while a session exists, so
        // repeated calls never start a second loop.
        if (!scope.isActive || session != null) return
        val created = Session(manual)
        session = created
        mutableNotice.value = null
        mutableState.value = SessionState.STARTING
        created.job = scope.launch { runSession(created) }
    }

    fun pause() {
        val current = session ?: return
        // Only a LIVE session can pause; caption and level are reset below so the UI drops stale
        // partial text, and the callbacks ignore further updates while the state is not LIVE.
        if (state.value != SessionState.LIVE) return
        current.paused = true
        current.recognizer?.setPaused(true)
        mutableState.value = SessionState.PAUSED
        mutableCaption.value = Caption.empty()
        mutableLevel.value = 0f
    }

    fun resume() {
        val current = session ?: return
        if (state.value != SessionState.PAUSED) return
        // The flag lives on the session, so a recognizer created on a restart comes up paused too.
        current.paused = false
        current.recognizer?.setPaused(false)
        mutableState.value = SessionState.LIVE
    }

    fun stop() {
        val current = session ?: return
        if (state.value == SessionState.STOPPING) return
        mutableState.value = SessionState.STOPPING
        // Completing finished makes the select in monitorSession return null, which leads to a
        // normal stop, and it also keeps the failure branch from restarting.
        current.finished.complete(Unit)
        // Run on Default so the caller returns without waiting for the recognizer to stop.
        current.recognizer?.let { recognizer -> scope.launch(Dispatchers.Default) { recognizer.stop() } }
    }

    fun dispose() {
        // Cancelling the job still runs the finally blocks, which release the recognizer and reset
        // the state under NonCancellable.
        session?.job?.cancel()
        scope.cancel()
    }

    /**
     * Each failure earns one restart unless the previous failure came less than RESTART_WINDOW_MS
     * ago, MAX_RESTARTS restarts have already happened, or stop was requested. For example, a
     * first failure restarts with restarts = 1; a second failure 30 s later counts as recent and
     * ends the session with INTERRUPTED, while one 90 s later restarts again.
     */
    private suspend fun runSession(session: Session) {
        var lastFailure: TimeMark? = null
        var restarts = 0
        try {
            while (true) {
                when (val outcome = monitorSession(session)) {
                    is StopReason.Declined -> break
                    is StopReason.Stopped -> break
                    is StopReason.Withdrawn -> break
                    is StopReason.Microphone -> {
                        mutableNotice.value = VoiceSessionState.MICROPHONE
                        break
                    }
                    is StopReason.Refused -> {
                        mutableNotice.value = outcome.notice
                        break
                    }
                    is StopReason.Failed -> {
                        // tokenSource is told of every failure, including the last one that ends
                        // the session.
                        tokenSource.onRecognizerFailed()
                        val recent = lastFailure?.elapsedNow()?.inWholeMilliseconds?.let {
                            it < RESTART_WINDOW_MS
                        } ?: false
                        if (recent || restarts >= MAX_RESTARTS || session.finished.isCompleted) {
                            logger.w {
                                "[CONVERSATION] ended reason=${outcome.reason} " +
                                    "restarts=$restarts phrases=${session.phraseCount}"
                            }
                            mutableNotice.value = VoiceSessionState.INTERRUPTED
                            break
                        }
                        restarts++
                        lastFailure = TimeSource.Monotonic.markNow()
                        logger.w {
                            "[CONVERSATION] repaired: recognizer restarted " +
                                "reason=${outcome.reason} restarts=$restarts"
                        }
                        mutableNotice.value = VoiceSessionState.RECONNECTED
                        // Going back to STARTING makes monitorSession set LIVE or PAUSED again
                        // once the new recognizer is running.
                        mutableState.value = SessionState.STARTING
                    }
                }
            }
        } finally {
            // NonCancellable lets these writes happen even when dispose cancelled the session job,
            // so the controller always ends IDLE with no session.
            withContext(NonCancellable) {
                this@ConversationController.session = null
                mutableState.value = SessionState.IDLE
            }
        }
    }

    /**
     * Runs one recognizer segment from creation to shutdown and maps how it ended to a StopReason;
     * every return after creation passes through the finally block, which cancels the helper jobs
     * and releases the recognizer.
     */
    private suspend fun monitorSession(session: Session): StopReason {
        val callback = session.newSegment()
        val latency = LatencyTimer(tokenSource)
        val recognizer = try {
            // A failure to create the recognizer is reported as a microphone problem, while
            // cancellation is rethrown so it still propagates.
            withContext(Dispatchers.Default) { recognizerFactory.create(callback) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger.w { "[CONVERSATION] ended reason=capture-start cause=${error::class.simpleName}" }
            return StopReason.Microphone
        }
        session.recognizer = recognizer
        // A session that was paused before a restart keeps the new recognizer paused.
        if (session.paused) {
            withContext(Dispatchers.Default) { recognizer.setPaused(true) }
        }
        var withdrawWatch: Job? = null
        var refresh: Job? = null
        try {
            // TokenResult wraps the answer because requestToken itself returns null when AI
            // permission is declined; without the wrapper, that null could not be told apart from
            // the null this timeout returns.
            val fetched = withTimeoutOrNull(TOKEN_WAIT_TIMEOUT_MS.milliseconds) {
                TokenResult(requestToken(manual = true))
            } ?: run {
                logger.w {
                    "[CONVERSATION] ended reason=token-timeout waitedMs=$TOKEN_WAIT_TIMEOUT_MS"
                }
                return StopReason.Refused(VoiceSessionState.UNAVAILABLE)
            }
            val requested = fetched.response ?: return StopReason.Declined
            val token = when (requested) {
                is RequestResult.Granted -> TokenInfo(
                    value = requested.tokenResponse.token,
                    region = requested.tokenResponse.region,
                    expiresInMs = requested.tokenResponse.expiresInMs,
                    receivedAt = TimeSource.Monotonic.markNow(),
                    tokenId = requested.tokenResponse.tokenId,
                )
                is RequestResult.Refused -> {
                    logger.w {
                        "[CONVERSATION] ended reason=no-token " +
                            "${requested.reason} notice=${requested.notice}"
                    }
                    val notice = when (requested.notice) {
                        TokenNotice.UNAVAILABLE -> VoiceSessionState.UNAVAILABLE
                        TokenNotice.LIMIT_MINUTES -> VoiceSessionState.LIMIT_MINUTES
                        TokenNotice.LIMIT_LATER -> VoiceSessionState.LIMIT_LATER
                        TokenNotice.PLAN -> VoiceSessionState.PLAN
                    }
                    return StopReason.Refused(notice)
                }
            }
            // Checked once before starting, so a permission that is already off ends the segment
            // at once; the watcher below covers it turning off later by completing textResult with
            // a sentinel reason.
            if (!tokenSource.enabled.value) return StopReason.Withdrawn
            withdrawWatch = scope.launch {
                tokenSource.enabled.first { enabled -> !enabled }
                callback.textResult.complete("ai-permission-withdrawn")
            }
            // Manual sessions cap the locale count at MAX_LOCALES, so with 7 available locales the
            // provider is asked for 4; other sessions ask for all 7.
            val locales = withContext(Dispatchers.Default) {
                val total = recognizerFactory.localeCount()
                phrasesProvider(if (session.manual) minOf(total, MAX_LOCALES) else total)
            }
            logger.i {
                "[CONVERSATION] live region=${token.region} locales=$locales " +
                    "speakers=${session.manual}"
            }
            withContext(Dispatchers.Default) { recognizer.start(token, locales, session.manual) }
            latency.start(token.tokenId)
            // Only promote from STARTING, so a stop that already set STOPPING during startup is
            // not overwritten with LIVE.
            if (mutableState.value == SessionState.STARTING) {
                mutableState.value = if (session.paused) SessionState.PAUSED else SessionState.LIVE
            }

            // The refresh loop runs alongside the segment and is cancelled in the finally block
            // when the segment ends.
            refresh = scope.launch { refreshToken(recognizer, token, latency) }
            // Whichever completes first decides the outcome: finished yields null for a requested
            // stop, and textResult yields a failure reason or the withdrawal sentinel.
            val outcome = select<String?> {
                session.finished.onAwait { null }
                callback.textResult.onAwait { reason -> reason }
            }
            if (outcome == "ai-permission-withdrawn") return StopReason.Withdrawn
            if (outcome != null) return StopReason.Failed(outcome)

            // After a requested stop, the code waits up to FINISH_TIMEOUT_MS for onEnd so final
            // results can still arrive as phrases; a timeout only logs and still counts as a
            // normal stop.
            withContext(Dispatchers.Default) { recognizer.stop() }
            val finished = withTimeoutOrNull(FINISH_TIMEOUT_MS.milliseconds) {
                callback.endSignal.await()
                Unit
            }
            if (finished == null) {
                logger.w {
                    "[CONVERSATION] degraded: finish not reported within " +
                        "${FINISH_TIMEOUT_MS} ms; last phrase may be missing"
                }
            }
            logger.i { "[CONVERSATION] stopped phrases=${session.phraseCount}" }
            return StopReason.Stopped
        } finally {
            refresh?.cancel()
            withdrawWatch?.cancel()
            // Released under NonCancellable so the recognizer is freed even when the segment ends
            // by cancellation.
            withContext(NonCancellable + Dispatchers.Default) {
                recognizer.release()
            }
            latency.stop()
            // The identity check clears the session's reference only if it still points at this
            // segment's recognizer.
            if (session.recognizer === recognizer) session.recognizer = null
        }
    }

    /**
     * A declined AI permission becomes null, any other exception becomes a Refused result carrying
     * the exception class name, and cancellation is rethrown.
     */
    private suspend fun requestToken(manual: Boolean): RequestResult? = try {
        tokenSource.fetchToken(manual)
    } catch (_: AiPermissionDeclinedException) {
        null
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        RequestResult.Refused("token-request ${error::class.simpleName}")
    }

    /**
     * Replaces the token shortly before it expires for as long as refreshes succeed; the first
     * refresh without a granted token ends the loop, leaving the recognizer on its current token.
     */
    private suspend fun refreshToken(
        recognizer: Recognizer,
        initial: TokenInfo,
        latency: LatencyTimer,
    ) {
        var current = initial
        while (scope.isActive) {
            // Wakes TOKEN_REFRESH_MARGIN_MS before expiry but never sooner than
            // MIN_TOKEN_DELAY_MS: a token with 600000 ms left waits 540000 ms, while one with
            // 30000 ms left gives -30000, which is raised to 5000.
            val wait = (current.remainingMs() - TOKEN_REFRESH_MARGIN_MS)
                .coerceAtLeast(MIN_TOKEN_DELAY_MS)
            delay(wait)
            val requested = requestToken(manual = false)
            val fresh = (requested as? RequestResult.Granted)?.tokenResponse ?: run {
                logger.w {
                    "[CONVERSATION] token refresh got none; " +
                        "the recognizer keeps its token until it expires"
                }
                return
            }
            current = TokenInfo(
                value = fresh.token,
                region = fresh.region,
                expiresInMs = fresh.expiresInMs,
                receivedAt = TimeSource.Monotonic.markNow(),
                tokenId = fresh.tokenId,
            )
            withContext(Dispatchers.Default) { recognizer.updateToken(current) }
            latency.restart(current.tokenId)
        }
    }

    private class TokenResult(val response: RequestResult?)

    private class TokenInfo(
        val value: String,
        val region: String,
        val expiresInMs: Long,
        val receivedAt: TimeMark,
        val tokenId: String,
    ) {
        /**
         * Goes negative once the token is past its expiry, since the elapsed time keeps growing.
         */
        fun remainingMs(): Long = expiresInMs - receivedAt.elapsedNow().inWholeMilliseconds
    }

    private sealed interface StopReason {
        data object Declined : StopReason
        data object Stopped : StopReason
        data object Withdrawn : StopReason
        data object Microphone : StopReason
        data class Failed(val reason: String) : StopReason
        data class Refused(val notice: VoiceSessionState) : StopReason
    }

    enum class SessionState { IDLE, STARTING, LIVE, PAUSED, STOPPING }

    /**
     * Shared by the public controls and the session loop; it lives across restarts, while each
     * restart gets a fresh recognizer and listener.
     */
    private inner class Session(val manual: Boolean) {
        var job: Job? = null
        var recognizer: Recognizer? = null
        var paused = false
        val finished = CompletableDeferred<Unit>()
        var phraseCount = 0

        /**
         * A random 64-bit value is reinterpreted as unsigned and written in base 36, so the id
         * never carries a minus sign.
         */
        private val sessionId = Random.nextLong().toULong().toString(TOKEN_ID_RADIX)
        private var segmentCounter = 0

        /**
         * Segments get ids of the form sessionId-1, sessionId-2 and so on, so captions and phrases
         * can be told apart by restart.
         */
        fun newSegment(): RecognizerListener {
            segmentCounter++
            return RecognizerListener(this, "$sessionId-$segmentCounter")
        }
    }

    private inner class RecognizerListener(
        private val session: Session,
        val segmentId: String,
    ) : RecognizerCallback {
        /**
         * Only the first completion counts, whether from a recognizer failure or from the
         * withdrawal watcher's sentinel; later ones are ignored.
         */
        val textResult = CompletableDeferred<String>()
        val endSignal = CompletableDeferred<Unit>()

        override fun onAudio(bytes: ByteArray) {
            // Raw audio is not used by the session.
        }

        override fun onLevel(level: Float) {
            // Relayed onto the scope so the flows are written on the main dispatcher; levels are
            // dropped unless the state is LIVE, so a paused session stays at 0.
            scope.launch {
                if (state.value == SessionState.LIVE) mutableLevel.value = level
            }
        }

        override fun onText(text: String, speaker: String?) {
            scope.launch {
                if (state.value != SessionState.LIVE) return@launch
                mutableCaption.value = Caption(text = text, speaker = speaker, segmentId = segmentId)
            }
        }

        override fun onResult(text: String, locale: String?, endMs: Long, speaker: String?) {
            scope.launch {
                // The caption is cleared before the blank check, so even an empty final result
                // removes the partial caption; unlike onText and onLevel, no state check is made
                // here.
                mutableCaption.value = Caption.empty()
                val trimmed = text.trim()
                if (trimmed.isEmpty()) return@launch
                session.phraseCount++
                val phrase = ConversationPhrase(
                    text = trimmed,
                    speaker = speaker,
                    locale = locale,
                    segmentId = segmentId,
                    endMs = endMs,
                )
                // tryEmit never suspends; it fails only when the buffer is full, and in that case
                // the phrase is dropped and logged.
                if (!mutablePhrases.tryEmit(phrase)) {
                    logger.w { "[CONVERSATION] degraded: phrase buffer full, a phrase was dropped" }
                }
            }
        }

        override fun onFailure(reason: String) {
            // Completing textResult ends the select in monitorSession, which runSession then
            // treats as a failure it may restart from.
            textResult.complete("recognizer: $reason")
        }

        override fun onEnd() {
            endSignal.complete(Unit)
        }
    }

    private companion object {
        const val PHRASE_BUFFER_CAPACITY = 256

        /**
         * Durations are in milliseconds; MAX_LOCALES applies only to manual sessions.
         */
        const val MAX_LOCALES = 4
        const val MAX_RESTARTS = 5
        const val RESTART_WINDOW_MS = 60_000L
        const val MIN_TOKEN_DELAY_MS = 5_000L
        const val FINISH_TIMEOUT_MS = 15_000L
        const val TOKEN_WAIT_TIMEOUT_MS = 45_000L
        const val TOKEN_REFRESH_MARGIN_MS = 60_000L

        const val TOKEN_ID_RADIX = 36
    }
}
