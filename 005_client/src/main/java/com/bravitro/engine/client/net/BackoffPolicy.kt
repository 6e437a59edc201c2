package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.platform.backoffDelay as backoffMillis
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlin.math.min
import kotlin.time.TimeSource

private val logger = Logger.withTag("SseStream")

/**
 * Back-off policy for a session's stream reconnects.
 *
 * Owns [consecutiveFailures]/[failingSince] — the session's reconnect-failure
 * streak and its window start.
 */
internal class BackoffPolicy(
    private val sessionId: String,
    private val consecutiveFailures: MutableStateFlow<Int>,
    private val failingSince: MutableStateFlow<TimeSource.Monotonic.ValueTimeMark?>,
    private val onConnectionDegraded: (Int) -> Unit,
    private val runInFlight: () -> Boolean,
) {
    // Records one more failed reconnect and returns true when the stream should
    // stop. Past three consecutive failures, retrying only goes on while a run is
    // in flight and the failure streak is younger than 90 seconds.
    fun tryReattach(reason: String, input: Boolean): Boolean {
        // Reading the count back from the atomic update gives each concurrent caller its own
        // count.
        val failures = consecutiveFailures.updateAndGet { current -> current + 1 }
        // The window start is set only on the first failure of a streak; later failures keep it.
        val firstFailureAt = failingSince.updateAndGet { current -> current ?: TimeSource.Monotonic.markNow() }

        // Runs on every failure, including the first three, with the updated count.
        onConnectionDegraded(failures)

        // Up to three failures: keep retrying.
        if (failures <= 3) return false

        // The !! holds because the update above always leaves a mark. The value is in
        // milliseconds; 90_000 is 90 s.
        val elapsedSec = firstFailureAt!!.elapsedNow().inWholeMilliseconds
        val keepong = elapsedSec < 90_000L
        // All three must hold: e.g. the fifth failure at 40 s with input set and a run in flight
        // keeps retrying.
        if (input && runInFlight() && keepong) {
            logger.w {
                "session=$sessionId $reason — re-attach #$failures after ${elapsedSec / 1000}s of 90s: a run is in flight"
            }
            return false
        }
        logger.w {
            "session=$sessionId $reason — $failures consecutive reconnects failed over " +
                "${elapsedSec / 1000}s, stream stopped (manual reconnect)"
        }
        return true
    }

    // Delay before the next re-attach, capped at 5 seconds while a run is in flight.
    fun backoffDelay(input: Boolean): Long {
        val base = backoffMillis(consecutiveFailures.value)
        // A base of 8000 ms drops to 5000 ms while a run is in flight; smaller bases stay
        // unchanged.
        return if (input && runInFlight()) min(base, 5000L) else base
    }
}
