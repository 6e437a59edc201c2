/*
 * Turns each server-sent event frame from a session stream into StreamItem values on a producer
 * channel, or into callbacks and thrown exceptions. Every frame first refreshes the shared
 * liveness state (last-frame mark, idle mark, busy flag, pending count), so any frame, heartbeats
 * included, counts as activity. Control frames are then handled by event name. Other named frames
 * with non-blank data are decoded off the collecting coroutine and forwarded. An exception thrown
 * here propagates out of the collect call that feeds this collector.
 */
package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.platform.defaultDispatcher
import io.ktor.sse.ServerSentEvent
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive


private val logger = Logger.withTag("SseStream")

/**
 * Per-frame dispatch for the SSE pump.
 */
internal class SseEventCollector(
    private val lastFrameMark: AtomicReference<TimeSource.Monotonic.ValueTimeMark?>,
    private val idleSince: MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>,
    private val busy: MutableStateFlow<Boolean>,
    private val onBusyChange: (Boolean) -> Unit,
    private val pendingCount: MutableStateFlow<Int>,
    private val pendingSince: MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>,
    private val onPendingChange: (Int) -> Unit,
    private val heartbeats: AtomicReference<Int?>,
    private val paywallRouted: MutableStateFlow<Boolean>,
    private val onStreamStop: () -> Unit,
    private val channel: ProducerScope<StreamItem>,
    private val onAuthError: () -> Unit,
    private val onGone: () -> Unit,
    private val sessionId: String,
    private val cursor: StreamCursor,
    private val scope: CoroutineScope,
) : FlowCollector<ServerSentEvent> {

    // Delegating to handleEvent lets this object be passed straight to Flow.collect while
    // handleEvent stays callable on its own.
    override suspend fun emit(value: ServerSentEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(e: ServerSentEvent) {
        lastFrameMark.set(TimeSource.Monotonic.markNow())
        idleSince.value = null
        // getAndUpdate returns the previous value, so onBusyChange(false) fires only on a
        // true-to-false flip and not for every frame.
        if (busy.getAndUpdate { false }) onBusyChange(false)
        // For example, a count of 3 is reset to 0, pendingSince is cleared and onPendingChange(0)
        // fires once; a count already at 0 triggers nothing.
        if (pendingCount.getAndUpdate { 0 } != 0) {
            pendingSince.value = null
            onPendingChange(0)
        }
        if (e.event == "heartbeat") {
            // Requires heartbeats to already hold a number, because the non-null assertion throws
            // on null.
            heartbeats.set(heartbeats.get()!! + 1)
            // Logs heartbeats numbered 1, 31, 61 and so on, one in every thirty.
            if (heartbeats.get()!! % 30 == 1) logger.d {
                "session=$sessionId heartbeat #${heartbeats.get()} (cursor=${cursor.value})"
            }
        } else {
            logger.d { "session=$sessionId frame event=${e.event} id=${e.id} bytes=${e.data?.length ?: 0}" }
        }
        val raw = e.data
        when (e.event) {
            "heartbeat" -> return
            "replay_complete" -> {
                // The replay marker carries no payload, so nothing is decoded.
                channel.send(StreamItem.ReplayComplete)
                return
            }

            "session_start" -> {
                // Clearing paywallRouted before onStreamStop lets the callback see a fresh
                // start state for each session_start frame.
                paywallRouted.value = false
                onStreamStop()
                return
            }

            "auth_error" -> {
                logger.d { "session=$sessionId auth_error frame — re-auth + reconnect" }
                onAuthError()
                return
            }

            "error" -> {
                // A missing or non-object body gives a null obj, so message falls back to "stream
                // error" and code to null, which reaches the else branch.
                val obj = raw?.let {
                    scope.runCatching { EngineJson.json.parseToJsonElement(it).jsonObject }.getOrNull()
                }
                val message = obj?.get("error")?.jsonPrimitive?.content ?: "stream error"
                val code = obj?.get("code")?.jsonPrimitive?.intOrNull
                when (code) {
                    ErrorCode.ERR_SESSION_NOT_FOUND.rpcCode -> {
                        logger.w { "session=$sessionId gone ('$message') — stopping stream" }
                        onGone()
                        // onGone runs before the throw, so its effects are in place when the
                        // stream ends.
                        throw SessionGoneException(message)
                    }

                    403 -> {
                        logger.w { "session=$sessionId 403 on stream — one re-auth, then terminal" }
                        throw ForbiddenException(message)
                    }

                    402 -> {
                        logger.w { "session=$sessionId 402 on stream — routing to paywall" }
                        throw PaymentRequiredException(message)
                    }

                    in 500..599 -> {
                        logger.w { "session=$sessionId $code on stream — server error, retrying" }
                        // code cannot be null here, since only an Int can match the range.
                        throw ServerErrorException(code!!, message)
                    }

                    else -> {
                        // Codes that are unmapped or absent become an ERROR event, and the stream
                        // keeps running.
                        channel.send(
                            StreamItem.Event(e.id, SessionEvent(type = SessionEventType.ERROR, error = message)),
                        )
                        return
                    }
                }
            }
        }

        // Only event names not handled above reach this point, and frames without data are
        // dropped.
        if (raw.isNullOrBlank()) return
        try {
            val payload = raw
            val id = e.id
            // Decode the payload on the platform dispatcher.
            val ev = withContext(defaultDispatcher, DecodeSessionEventLambda(payload))
            channel.send(StreamItem.Event(id, ev))
        } catch (t: SerializationException) {
            logger.e {
                "session=$sessionId PARSE FAILURE on '${e.event}' id=${e.id}: ${t.message} — data=${
                    raw.take(300)
                }"
            }
            channel.send(
                StreamItem.Event(
                    e.id,
                    SessionEvent(type = SessionEventType.ERROR, error = "parse_error: ${t.message}"),
                ),
            )
        }
    }
}
