/*
 * Times a session's named stages from one monotonic start mark, set by reset.
 */
package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.endpoint.DebugFlags
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Per-session stage timing. [reset] starts a session; each named stage is stamped against it
 * once, returning the milliseconds since the session start. When debug flags are on, the time
 * since the previous stage and the total are logged.
 */
class SessionStore {
    /**
     * Stays null until reset runs, and while it is null recordStage returns null for every stage.
     */
    private var startMark: TimeMark? = null
    private var lastMark: TimeMark? = null
    /**
     * Clearing this set in reset lets the same stage names be timed again in a new session.
     */
    private val seenStages = LinkedHashSet<String>()

    fun reset() {
        startMark = TimeSource.Monotonic.markNow()
        lastMark = startMark
        seenStages.clear()
    }

    fun recordStage(stage: String): Long? {
        val mark = startMark ?: return null
        // A repeated stage returns null and moves neither the log nor lastMark.
        if (!seenStages.add(stage)) {
            return null
        }
        val totalMs = mark.elapsedNow().inWholeMilliseconds
        if (DebugFlags.isEnabled()) {
            Logger.withTag("RequestTiming").i {
                "stage=$stage stage_ms=${lastMark?.elapsedNow()?.inWholeMilliseconds} total_ms=$totalMs"
            }
        }
        // Re-marked after logging, so the next stage_ms counts from here. For example, with stage
        // a at 120 ms and b at 300 ms, b logs stage_ms of about 180 and total_ms of 300.
        lastMark = TimeSource.Monotonic.markNow()
        return totalMs
    }
}
