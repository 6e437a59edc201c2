/*
 * Only one dictation runs at a time: `session` is set by `start` and cleared by `endSession`, and
 * `begin` and `start` refuse while it is set or once `dispose` has cancelled the scope. Each
 * dictation runs as `captureJob` on the main-thread scope, which follows a fixed order: open the
 * stream, race the token request against a stream error, arm the stream, keep the token fresh in
 * `finishJob`, then finish. The stream's callbacks reach the state flows through `Listener`, which
 * posts them onto the same scope.
 */
package com.bravitro.engine.client.voice

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Live dictation on a [RecognizerSession]: [start] opens a stream, asks [tokens] for a speech
 * token while the stream holds the audio, arms the stream with the token and the [locales], and
 * shows the partial text; [stop] waits for the stream's last phrase and leaves the recognised
 * text in [finalText]; [cancel] drops the dictation and its text.
 */
class VoiceInput(
    private val recognizers: RecognizerSession,
    private val tokens: AudioCapture3,
    private val locales: () -> List<String>,
) : ComposerCommands {
    private val logger = Logger.withTag("Voice")
    /**
     * SupervisorJob keeps one failed child, such as a refresh loop, from cancelling the dictation
     * beside it.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    /**
     * Non-null while a dictation runs; `endSession` clears it only for the same instance.
     */
    internal var session: RecordingSession? = null

    private val active = MutableStateFlow(false)
    private val final = MutableStateFlow("")
    private val partial = MutableStateFlow("")
    private val level = MutableStateFlow(0f)
    override val activeState: StateFlow<Boolean> = active.asStateFlow()
    override val finalText: StateFlow<String> = final.asStateFlow()
    override val partialText: StateFlow<String> = partial.asStateFlow()
    override val audioLevel: StateFlow<Float> = level.asStateFlow()
    override val isAvailable: Boolean = true
    override val isRecognizing: Boolean get() = session != null

    /**
     * Returns false, starting nothing, while a dictation runs or after `dispose`.
     */
    override fun begin(command: ChatChannel): Boolean {
        if (session != null || !scope.isActive) return false
        start(command, fromTap = false, hotwordPhrases = emptyList())
        return true
    }

    override fun start(command: ChatChannel, fromTap: Boolean, hotwordPhrases: List<String>) {
        if (session != null || !scope.isActive) return
        val s = RecordingSession()
        session = s
        // The previous dictation's text is cleared before the flows show this one as active.
        final.value = ""
        partial.value = ""
        active.value = true
        // Locale lookup starts now, on a background thread, so it overlaps the stream opening and
        // the token request; `record` awaits it only after a token is granted.
        val pending = AtomicReference<Deferred<List<String>>?>(scope.async(Dispatchers.Default) { locales() })
        s.captureJob = scope.launch {
            try {
                record(s, command, pending.get()!!)
            } finally {
                // NonCancellable lets the teardown's suspending calls finish even when `cancel` or
                // `dispose` cancelled `captureJob`.
                withContext(NonCancellable, TeardownSession(pending, s, this@VoiceInput))
            }
        }
    }

    // Runs one dictation and leaves its text in finalText, or shows why there is none.
    private suspend fun CoroutineScope.record(s: RecordingSession, command: ChatChannel, languages: Deferred<List<String>>) {
        // Cancellation is rethrown so that a cancelled dictation is not shown as a missing
        // microphone.
        val rec = try {
            withContext(Dispatchers.Default) { recognizers.openStream(Listener(s)) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "[VOICE] ended reason=capture-start cause=${e::class.simpleName}" }
            return command.showError(DefaultStrings.get(UiText.MICROPHONE_UNAVAILABLE))
        }
        s.recognition = rec
        val token = async(block = RestartSession(this@VoiceInput))
        // The token and a stream error race; whichever completes first decides. If neither
        // completes within 45 s, the result counts as a refusal with reason "token-timeout".
        val answer = withTimeoutOrNull(TOKEN_TIMEOUT_MS.milliseconds) {
            select<CaptureResult> {
                token.onAwait(WrapNullable())
                s.outcome.onAwait(CancelAndWrap(token))
            }
        } ?: CaptureResult.Answered(SpeechAccess.Refused("token-timeout"))
        val granted = when (answer) {
            // A declined answer ends the dictation without an error message.
            CaptureResult.Declined -> return
            is CaptureResult.CaptureFailed -> return fail(command, answer.reason)
            is CaptureResult.Answered -> when (val access = answer.access) {
                is SpeechAccess.Granted -> access
                is SpeechAccess.Refused -> {
                    logger.w { "[VOICE] ended reason=no-token ${access.reason} notice=${access.notice}" }
                    return command.showError(DefaultStrings.get(noticeText(access.notice)))
                }
            }
        }
        val cached = AtomicReference<CachedToken?>(CachedToken(granted.token))
        // The stream is armed only after the awaited locales are known.
        withContext(Dispatchers.Default, LoadRegionAsync(rec, cached.get()!!, withContext(Dispatchers.Default, AwaitDeferredListLambda(languages))))
        // This is launched on `scope`, so it is not a child of this coroutine; the loop itself
        // ends only on a non-granted answer or once the scope is cancelled.
        s.finishJob = scope.launch { refreshToken(s, cached) }
        val end = SelectAwaitCoroutine(s).invoke(this)
        if (end != null) return fail(command, end)
        // Once the stream has been told to stop, up to 15 s are given for `onEnd`; without it, the
        // phrases gathered so far are used.
        withContext(Dispatchers.Default) { rec.onStop() }
        if (withTimeoutOrNull(FINISH_TIMEOUT_MS.milliseconds) { s.ended.await() } == null) {
            logger.w { "[VOICE] degraded: finish not reported within $FINISH_TIMEOUT_MS ms; last phrase may be missing" }
        }
        // For example, the phrases "hello" and "world" give "hello world". Blank text shows
        // "nothing heard", and `finalText` stays as `start` cleared it.
        val text = s.phrases.joinToString(" ")
        if (text.isBlank()) command.showError(DefaultStrings.get(UiText.VOICE_NOTHING_HEARD)) else final.value = text
    }

    private fun fail(command: ChatChannel, end: SessionEnd) {
        logger.w { "[VOICE] ended reason=${end.reason}" }
        // Every end reason shows the same interrupted message; the reason goes only to the log.
        command.showError(DefaultStrings.get(UiText.VOICE_LIVE_INTERRUPTED))
    }

    /**
     * The `when` covers each `PlanStatus`, so a new status needs its own text here.
     */
    private fun noticeText(notice: PlanStatus): UiText = when (notice) {
        PlanStatus.UNAVAILABLE -> UiText.VOICE_LIVE_UNAVAILABLE
        PlanStatus.LIMIT_MINUTES -> UiText.VOICE_LIVE_LIMIT
        PlanStatus.LIMIT_LATER -> UiText.VOICE_LIVE_LIMIT_LATER
        PlanStatus.PLAN -> UiText.VOICE_LIVE_PLAN
    }

    /**
     * Null means the user declined AI use. Any other failure becomes a refusal named by the
     * exception class, for example "token-request IOException".
     */
    internal suspend fun requestToken(interactive: Boolean): SpeechAccess? = try {
        tokens.prepare(interactive)
    } catch (e: AiPermissionDeclinedException) {
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        SpeechAccess.Refused("token-request ${e::class.simpleName}")
    }

    // Hands the stream a fresh token a minute before the current one expires.
    private suspend fun refreshToken(s: RecordingSession, cached: AtomicReference<CachedToken?>) {
        while (scope.isActive) {
            // The wait is the time remaining minus 60 s, floored at 5 s. With 10 min left it waits
            // 9 min; with 30 s left, 30 − 60 = −30, so it waits 5 s.
            delay((cached.get()!!.remainingMs() - TOKEN_MARGIN_MS).coerceAtLeast(MIN_REFRESH_DELAY_MS).milliseconds)
            // A refusal or a decline ends the loop, and the stream keeps the token it has.
            val g = requestToken(interactive = false) as? SpeechAccess.Granted ?: return
            cached.set(CachedToken(g.token))
            withContext(Dispatchers.Default, ApplyToken(s, cached))
        }
    }

    /** Clears the dictation state once [s] has ended, unless a newer one has started. */
    internal fun endSession(s: RecordingSession) {
        // A late teardown of an older dictation must not clear a newer one.
        if (session !== s) return
        session = null
        active.value = false
        partial.value = ""
        level.value = 0f
    }

    override fun stop() {
        // This only signals the running dictation, which does the finishing itself; it does
        // nothing when no dictation runs.
        session?.stopped?.complete(Unit)
    }

    override fun cancel() {
        session?.captureJob?.cancel()
        // The text is cleared even when no dictation is running.
        final.value = ""
    }

    override fun dispose() {
        session?.captureJob?.cancel()
        // Once the scope is cancelled, `begin` returns false and `start` returns at once.
        scope.cancel()
    }

    // Stream callbacks arrive on any thread; state is touched on the scope, for the current session only.
    private inner class Listener(private val s: RecordingSession) : RecognitionListener {
        private fun launchOn(action: () -> Unit) {
            scope.launch(block = NotifyIfCurrent(this@VoiceInput, s, action))
        }

        override fun onPartial(phrase: String) = launchOn { partial.value = phrase }

        override fun onAudio(data: ByteArray) {}

        /**
         * This completes the session's outcome directly, which ends the token race early.
         */
        override fun onError(exception: String) {
            s.outcome.complete(SessionEnd(exception))
        }

        override fun onPhrase(phrase: String, audioUrl: String?, attempt: Long, locale: String?) = launchOn {
            partial.value = ""
            // Whitespace-only phrases are dropped, and the rest are trimmed before they are kept.
            phrase.trim().takeIf { it.isNotEmpty() }?.let(s.phrases::add)
        }

        override fun onVolume(volume: Float) = launchOn { level.value = volume }

        override fun onEnd() {
            s.ended.complete(Unit)
        }
    }

    private companion object {
        /**
         * The limit on waiting for a token, the limit on waiting for the stream's end, the refresh
         * margin before expiry and the shortest refresh wait.
         */
        const val TOKEN_TIMEOUT_MS = 45_000L
        const val FINISH_TIMEOUT_MS = 15_000L
        const val TOKEN_MARGIN_MS = 60_000L
        const val MIN_REFRESH_DELAY_MS = 5_000L
    }
}
