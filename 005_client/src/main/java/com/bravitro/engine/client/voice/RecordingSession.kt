package com.bravitro.engine.client.voice

import com.bravitro.engine.api.speech.SpeechTokenResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/** One live dictation of a [VoiceInput]: its stream, its jobs, and how it ends. */
class RecordingSession {
    var recognition: RecognitionCallback? = null
    var captureJob: Job? = null
    var finishJob: Job? = null
    /** Completed by a user stop. */
    val stopped = CompletableDeferred<Unit>()
    /** Completed by the first recognizer failure. */
    val outcome = CompletableDeferred<SessionEnd>()
    /** Completed when the stream reports its end. */
    val ended = CompletableDeferred<Unit>()
    /** Recognised phrases, in order. */
    val phrases = mutableListOf<String>()
}

/** Why a live dictation ended before the user stopped it. */
data class SessionEnd(val reason: String)

/** The answer to a token request, or how the session ended while waiting for it. */
sealed interface CaptureResult {
    data class Answered(val access: SpeechAccess) : CaptureResult
    data object Declined : CaptureResult
    data class CaptureFailed(val reason: SessionEnd) : CaptureResult
}

/** A granted speech token; its lifetime counts from [received]. */
class CachedToken(val response: SpeechTokenResponse, val received: TimeMark = TimeSource.Monotonic.markNow()) {
    fun remainingMs(): Long = response.expiresInMs - received.elapsedNow().inWholeMilliseconds
}
