package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ApiErrorResponse
import com.bravitro.engine.api.error.ErrorCode
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.sse.SSEClientException
import io.ktor.client.plugins.sse.sse
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPathPart
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.updateAndGet

private val logger = Logger.withTag("SseStream")

private const val BASE_BACKOFF_MS = 500L
private const val MAX_BACKOFF_MS = 30_000L
private const val JITTER_FRACTION = 0.2
private const val STREAM_TIMEOUT_MS = 30_000L

// Gate flips "reconnecting" if still busy after 30s (the no-flicker window for
// short/sequential contention, which clears well under this).
private const val BUSY_NOTIFY_MS = 30_000L
private const val DEFAULT_RETRY_AFTER_SECONDS = 10L
private const val BUSY_JITTER_MS = 2_000L

// Wait after a 403 re-auth before retrying the stream.
private const val REAUTH_RETRY_DELAY_MS = 3_000L

/**
 * Connects to `GET /v1/sessions/{id}/stream` and emits the parsed [StreamItem]s.
 *
 * @param accountId  The session to stream.
 * @param onReauth   Called on 403/401 before the retry; engine default is no-op.
 * @param onPaywall  Paywall callback for the app; engine default is no-op.
 * @param onBusyChange Handed to the backoff policy; engine default is a no-op.
 * @param onGateChange Fired with `true` once the stream has been continuously
 *                   on the concurrency gate (a Retry-After 503) for 30s or
 *                   more, and with `false` when it next connects. Short
 *                   contention clears before 30s and never gates. Engine
 *                   default no-op.
 */
@Suppress("LongParameterList")
internal fun streamEvents(
    client: AccountStateStore,
    accountId: String,
    onReauth: () -> Unit = ::defaultOnReauth,
    cursor: StreamCursor = StreamCursor(),
    onBusyChange: (Int) -> Unit = ::defaultOnBusyChange,
    onPaywall: () -> Unit = ::defaultOnPaywall,
    onStreamStop: () -> Unit = ::defaultOnStreamStop,
    isStopped: () -> Boolean = ::alwaysFalse,
    onGateChange: (Boolean) -> Unit = ::defaultOnGateChange,
): Flow<StreamItem> {
    // Concurrency-gate busy window, reset on connect and tracked separately
    // from the generic failure streak.
    val busySince = MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>(null)
    val busyNotified = MutableStateFlow(false)
    // These flows are declared outside channelFlow, so they survive every retryWhen re-collection
    // and carry state across reconnects.
    val consecutiveFailures = MutableStateFlow(0)
    val paywallRouted = MutableStateFlow(false)
    val streamStart = MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>(null)
    val policy = BackoffPolicy(
        accountId,
        consecutiveFailures,
        streamStart,
        onBusyChange,
        isStopped,
    )

    // Returning true makes retryWhen re-collect the flow, which opens a new connection. Returning
    // false ends the flow with the cause.
    suspend fun onRetry(cause: Throwable): Boolean {
        // Cancellation of the collector must never be retried, or the stream could not be stopped.
        if (cause is CancellationException) {
            return false
        }
        if (cause is SessionGoneException) {
            logger.w { "session=$accountId gone — stream stopped, no retry" }
            return false // terminal: no retry, no re-auth loop, no paywall
        }
        // Gate on the wire fact: HTTP 404 plus the ERR_SESSION_NOT_FOUND body
        // code. Checked before the generic 4xx arms.
        if (extractStatus(cause) == HttpStatusCode.NotFound &&
            readErrorCode(cause) == ErrorCode.ERR_SESSION_NOT_FOUND
        ) {
            logger.w {
                "session=$accountId gone (HTTP 404 ${ErrorCode.ERR_SESSION_NOT_FOUND.code}) — stream stopped, no retry"
            }
            // Only the 404 path calls onStreamStop. A SessionGoneException stops the stream
            // without it.
            onStreamStop()
            return false // terminal: no retry, no re-auth loop, no paywall
        }
        // A 403 on the stream: the first one gets one re-auth and one retry;
        // a second 403 after that refresh stops the stream.
        if (cause is ForbiddenException) {
            if (paywallRouted.value) {
                logger.w {
                    "session=$accountId 403 again after a refresh — stream stopped, not retried"
                }
                return false
            }
            // This flag is set before onReauth, so a second 403 before any successful connect
            // stops the stream.
            paywallRouted.value = true
            logger.w { "session=$accountId 403 on stream — one re-auth, then one retry" }
            onReauth()
            delay(REAUTH_RETRY_DELAY_MS.milliseconds)
            return true
        }
        if (extractStatus(cause) == HttpStatusCode.Unauthorized) {
            logger.w { "session=$accountId HTTP 401 — re-auth + retry" }
            onReauth()
            // The 401 path has no per-connection latch. Only the policy's exhaustion check bounds
            // repeated 401s.
            if (policy.tryReattach("401", input = false)) return false
            delay(policy.backoffDelay(input = false).milliseconds)
            return true
        }

        // ---- Stream 503 + ERR_STREAMS_BUSY: the server's concurrency cap shed this connect. ----
        // Retrying immediately won't help. Honor the server's Retry-After (or a
        // 10s default) plus jitter. Handled before paywall/server/transport so
        // this 503 is not treated as a plain server error. The cursor is kept
        // so the resume is gap-free.
        if (extractStatus(cause) == HttpStatusCode.ServiceUnavailable &&
            readErrorCode(cause) == ErrorCode.ERR_STREAMS_BUSY
        ) {
            // Updater carries NO side effects — it can re-run under contention.
            val since = busySince.updateAndGet { it ?: TimeSource.Monotonic.markNow() }!!
            // Show "reconnecting" only once the gate has held for 30s —
            // short/sequential contention clears before this and never
            // flashes the gate. Runs once (notified latch).
            if (!busyNotified.value && since.elapsedNow().inWholeMilliseconds >= BUSY_NOTIFY_MS) {
                // The latch ensures onGateChange(true) fires once per busy window. It is cleared,
                // with a false notification, only on the next connect.
                busyNotified.value = true
                onGateChange(true)
            }
            val hint =
                extractRetryAfter(cause) ?: DEFAULT_RETRY_AFTER_SECONDS
            // Example: Retry-After of 5 gives 5,000 ms plus 0 to 1,999 ms of jitter. With no
            // usable header the wait is 10,000 to 11,999 ms. The jitter spreads out clients that
            // were shed together.
            val delayMs = hint * 1_000 + Random.nextLong(0, BUSY_JITTER_MS)
            logger.w {
                "session=$accountId stream slots busy — retrying in ${delayMs}ms (busy for ${since.elapsedNow().inWholeSeconds}s)"
            }
            delay(delayMs.milliseconds)
            return true
        }

        // ---- Clean end-of-stream or a stall: reconnect after a short fixed delay ----
        when (cause) {
            is StreamClosedException, is StallException -> {
                // A clean close never counts toward exhaustion. Only a stall is checked and marked
                // stale.
                if (cause is StallException && policy.tryReattach("stall", input = true)) {
                    return false
                }
                logger.d {
                    "session=$accountId fast reconnect in 500ms (${cause.message}, consecutiveFailures=${consecutiveFailures.value})"
                }
                delay(500L.milliseconds)
                return true
            }
        }

        // Payment required always exits immediately — no retry, no backoff.
        if (cause is PaymentRequiredException ||
            extractStatus(cause) == HttpStatusCode.PaymentRequired
        ) {
            logger.w {
                "session=$accountId payment required — stream stopped, routing to paywall"
            }
            // The owner is refreshed and the stream ends. No retry follows a payment-required
            // response.
            client.refreshOwner()
            return false
        }

        // A cause with no readable HTTP status also lands here and is treated as a transport
        // error.
        if (cause !is ServerErrorException && extractStatus(cause)?.value !in 500..599) {
            // Transport error — exponential backoff with jitter, capped.
            if (policy.tryReattach("transport: ${cause.message}", input = true)) return false
            val base = policy.backoffDelay(input = true)
            // The factor is in [-1, 1), so jitter is within ±20% of base. Example: base 4,000
            // gives a wait of 3,200 up to just under 4,800 ms.
            val jitter = (base * JITTER_FRACTION * (Random.nextDouble() * 2.0 - 1.0)).toLong()
            logger.w(cause) {
                "session=$accountId transport error (consecutiveFailures=${consecutiveFailures.value}) — backoff ${base}ms"
            }
            delay((base + jitter).milliseconds)
            return true
        }

        // Server error (5xx): capped backoff. exhausted() also caps this so a
        // stuck server can't loop forever.
        val status = if (cause is ServerErrorException) cause.status else extractStatus(cause)?.value
        // A stuck server is bounded by the same exhaustion check as transport errors, so 5xx
        // retries cannot loop forever.
        if (policy.tryReattach("server error $status", input = true)) return false
        val base = policy.backoffDelay(input = true)
        logger.w(cause) {
            "session=$accountId server error $status (consecutiveFailures=${consecutiveFailures.value}) — backoff ${base}ms"
        }
        delay(base.milliseconds)
        return true
    }

    return channelFlow {
        // Each retry re-runs this block, so the Last-Event-ID header is re-read from the current
        // cursor.
        logger.d { "connect session=$accountId lastEventId=${cursor.value}" }
        // Connections opened by this collection.
        var reconnectCount = 0
        client.httpClient.sse(
            urlString = "/v1/sessions/${accountId.encodeURLPathPart()}/stream",
            request = {
                cursor.value?.let { header(HttpHeaders.LastEventID, it) }
                timeout {
                    // The stream is long-lived, so the whole request has no deadline. The 15 s
                    // socket timeout is what detects a silent connection.
                    requestTimeoutMillis = Long.MAX_VALUE
                    connectTimeoutMillis = 10_000
                    socketTimeoutMillis = 15_000
                }
            },
        ) {
            // The block runs once per successful connection, after the response is accepted.
            reconnectCount++
            // Connected: the busy window, the gate and the failure streak reset.
            busySince.value = null
            if (busyNotified.value) {
                busyNotified.value = false
                onGateChange(false)
            }
            // The failure streak ends; a streak that was reported (onBusyChange) is reported over.
            if (consecutiveFailures.getAndUpdate { 0 } != 0) onBusyChange(0)
            // Clearing the latch here allows one re-auth retry per successful connection, rather
            // than one per flow lifetime.
            paywallRouted.value = false
            streamStart.value = TimeSource.Monotonic.markNow()
            // Frames go through the session runner (stall watchdog + per-frame dispatch); the
            // collector of this flow moves the cursor past each event it takes.
            SseSessionRunner(
                accountId, cursor, busySince, busyNotified, onGateChange, consecutiveFailures, streamStart,
                onBusyChange, AtomicReference<Int?>(0), paywallRouted, onStreamStop, this@channelFlow, onReauth, onPaywall,
            ).runSession(this)
        }
        logger.d {
            "session=$accountId server closed stream gracefully (cursor=${cursor.value}) — reconnecting"
        }
        // A graceful close is turned into an exception so that retryWhen reconnects through the
        // fast-reconnect arm.
        throw StreamClosedException()
    }
        .buffer(256) // decouple parser from bus backpressure
        .retryWhen { cause, _ -> onRetry(cause) }
}

/**
 * Exponential backoff delay for the [attempt]-th consecutive transport
 * failure (1-based): 500 ms × 2^(attempt−1), capped at 30 s. Pure.
 */
private fun computeBackoff(attempt: Int): Long =
    min(BASE_BACKOFF_MS * (1L shl (attempt - 1).coerceIn(0, 6)), MAX_BACKOFF_MS)

/** Pull the HTTP status out of a failed-request exception. Pure (no I/O). */
private fun extractStatus(e: Throwable): HttpStatusCode? {
    // Other exception types have no response attached, so the status is null.
    return when (e) {
        is ResponseException -> e.response.status
        is SSEClientException -> e.response?.status
        else -> null
    }
}

/** Parse a `Retry-After` (seconds), clamped to [1, 60]. Pure — reads response headers only. */
private fun extractRetryAfter(e: Throwable): Long? {
    val resp: HttpResponse? =
        (e as? SSEClientException)?.response ?: (e as? ResponseException)?.response
    val raw = resp?.headers?.get(HttpHeaders.RetryAfter) ?: return null
    val secs = raw.trim().toLongOrNull() ?: return null
    // Only whole seconds are accepted, and a date-form value returns null. Examples: 0 becomes 1,
    // and 120 becomes 60.
    return secs.coerceIn(1L, 60L)
}

/**
 * Pull the typed error code out of a failed-request exception's body. Returns
 * null when the body isn't JSON or doesn't match the ApiErrorResponse shape.
 */
private suspend fun readErrorCode(e: Throwable): ErrorCode? {
    val resp: HttpResponse? =
        (e as? SSEClientException)?.response ?: (e as? ResponseException)?.response
    val text =
        try {
            // A missing response returns null, so callers' code checks simply fail to match.
            resp?.bodyAsText() ?: return null
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so that reading the body never swallows a collector cancel.
            throw ce
        } catch (_: Throwable) {
            return null
        }
    val parsed =
        try {
            EngineJson.json.decodeFromString(ApiErrorResponse.serializer(), text)
        } catch (_: Throwable) {
            return null
        }
    // An unknown code string maps through fromCode and can still yield null.
    return parsed.code?.let(ErrorCode::findByRpcCode)
}

// Engine no-op defaults for the app-facing callbacks, used as default args above.
private fun defaultOnGateChange(open: Boolean) {
}

private fun defaultOnReauth() {
}

private fun defaultOnPaywall() {
}

private fun defaultOnBusyChange(count: Int) {
}

private fun defaultOnStreamStop() {
}

private fun alwaysFalse(): Boolean = false
