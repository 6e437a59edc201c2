/*
 * Tracks a streak of reconnect failures in flows shared with its owner and decides, on each
 * failure, whether to retry and how long to wait.
 */
package com.bravitro.engine.client.net

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlin.time.TimeSource

/** Counts consecutive reconnect failures of a session and decides when reconnecting
 * stops. [consecutiveFailures] and [failingSince] are state shared with the owner;
 * [onConnectionDegraded] receives every new failure count. After three failures the
 * stream stops, unless the caller flags the attempt, a run is in flight
 * ([runInFlight]) and fewer than 90 seconds have passed since the first failure. */
internal class ReconnectController(
    private val sessionId: String,
    private val consecutiveFailures: MutableStateFlow<Int>,
    private val failingSince: MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>,
    private val onConnectionDegraded: (Int) -> Unit,
    private val runInFlight: () -> Boolean,
) {
    fun shouldGiveUp(outcome: String, hasRun: Boolean): Boolean {
        val count = consecutiveFailures.updateAndGet { it + 1 }
        // Only the first failure of a streak sets the mark, so the 90-second window starts there;
        // the update never yields null, so the assertion holds.
        val since = failingSince.updateAndGet { it ?: TimeSource.Monotonic.markNow() }!!
        onConnectionDegraded(count)
        // Failures one to three always retry; giving up can start only at the fourth.
        if (count <= 3) return false
        // Holds milliseconds. A fourth failure at 40000 ms with a run in flight retries, while one
        // at 95000 ms stops the stream.
        val degradedSec = since.elapsedNow().inWholeMilliseconds
        // keep re-attaching while a run is still in flight, until 90s of failures have passed
        if (hasRun && runInFlight() && degradedSec < 90000L) {
            log.w {
                "session=$sessionId $outcome — re-attach #$count after ${degradedSec / 1000}s of " +
                    "90s: a run is in flight"
            }
            return false
        }
        log.w {
            "session=$sessionId $outcome — $count consecutive reconnects failed over " +
                "${degradedSec / 1000}s, stream stopped (manual reconnect)"
        }
        return true
    }

    fun nextBackoffMs(syncChat: Boolean): Long {
        // Reads the count without incrementing it, so calling this after shouldGiveUp bases the
        // delay on the failure just recorded.
        val backoff = reconnectBackoffMillis(consecutiveFailures.value)
        // cap only while a run is in flight
        return if (syncChat && runInFlight()) backoff.coerceAtMost(5000L) else backoff
    }
}
