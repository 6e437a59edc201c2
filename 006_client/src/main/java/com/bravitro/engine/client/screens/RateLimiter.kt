/*
 * Keeps start and pending marks on the monotonic clock in one shared object. markPending stamps
 * the pending mark, flushPending may restart the start mark from it, and elapsedMillis reads the
 * time since the start mark.
 */
package com.bravitro.engine.client.screens

import kotlin.time.ExperimentalTime
import kotlin.time.TimeMark
import kotlin.time.TimeSource

@OptIn(ExperimentalTime::class)
internal object RateLimiter {
    private const val TIMEOUT_MILLIS: Long = 5000L
    private var startMark: TimeMark? = null
    private var pendingMark: TimeMark? = null

    // Restarts the start mark when none exists or the pending mark is older than the timeout.
    fun flushPending() {
        val pending = pendingMark
        var needsStart = startMark == null
        // The test is strictly greater: a pending mark exactly 5000 ms old keeps the old start,
        // while one 6000 ms old restarts it.
        if (pending != null && pending.elapsedNow().inWholeMilliseconds > TIMEOUT_MILLIS) {
            needsStart = true
        }
        if (needsStart) {
            startMark = TimeSource.Monotonic.markNow()
        }
        pendingMark = null
    }

    fun markPending() {
        pendingMark = TimeSource.Monotonic.markNow()
    }

    fun elapsedMillis(): Long {
        val mark = startMark
        return if (mark != null) {
            mark.elapsedNow().inWholeMilliseconds
        } else {
            // Before the first flushPending there is no start mark, so 0 is returned.
            0L
        }
    }
}
