package com.bravitro.engine.client.platform

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first

private const val baseDelayMs = 2_000L
/**
 * Attempt 4 gives 2000 shl 4 = 32000, so the cap yields 30000.
 */
private const val maxDelayMs = 30_000L

/** Returns the delay in ms for the given retry attempt (clamped to 0..4). Capped at 30 s. */
fun backoffDelay(attempt: Int): Long =
    minOf(maxDelayMs, baseDelayMs shl attempt.coerceIn(0, 4))

/**
 * Suspends until [onlineFlow], after skipping its leading `true` values, emits `true`,
 * or until [timeoutMs] elapses.
 * Returns true if such a value arrived, false on timeout.
 */
suspend fun awaitOnline(timeoutMs: Long): Boolean {
    return withTimeoutOrNull(timeoutMs) {
        // Leading trues are dropped, so being online already doesn't count; this returns true only
        // after a false then a true.
        onlineFlow
            .dropWhile { it }
            .first { it }
        true
    } ?: false
}
