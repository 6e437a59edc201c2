package com.bravitro.engine.client.screens

import co.touchlab.kermit.BaseLogger
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.bravitro.engine.client.files.isDevelopmentBuild
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/**
 * Per-request stage timer. [reset] at the start of a request; [recordStage] logs
 * `stage_ms`/`total_ms` once per stage per request in development builds.
 */
internal class RequestTimer {
    private var startMark: TimeMark? = null
    private var lastMark: TimeMark? = null
    private val seenStages = LinkedHashSet<String>()

    /** Start a fresh request: total/stage clocks restart, duplicate-stage guard clears. */
    fun reset() {
        startMark = TimeSource.Monotonic.markNow()
        lastMark = startMark
        seenStages.clear()
    }

    /**
     * Record [stage]; returns the total ms since [reset], or null if [reset] was never
     * called or [stage] was already recorded for this request.
     */
    fun recordStage(stage: String): Long? {
        // Before the first reset nothing is timed or logged.
        val mark = startMark ?: return null
        // add returns false for a repeat, so each stage counts once until reset.
        if (!seenStages.add(stage)) return null
        val totalMs = mark.elapsedNow().inWholeMilliseconds
        if (isDevelopmentBuild()) {
            val logger = Logger.withTag("RequestTiming")
            // Skips building the log message when Info is filtered out.
            if (logger.config.minSeverity <= Severity.Info) {
                logger.processLog(
                    Severity.Info,
                    logger.tag,
                    null,
                    "stage=$stage stage_ms=${lastMark?.elapsedNow()?.inWholeMilliseconds} total_ms=$totalMs",
                )
            }
        }
        // Taken after logging, so the next stage_ms is measured from here and excludes this call's
        // logging time.
        lastMark = TimeSource.Monotonic.markNow()
        return totalMs
    }
}
