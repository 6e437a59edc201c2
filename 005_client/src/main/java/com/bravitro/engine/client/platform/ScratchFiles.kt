/*
 * Runs the leftover-copy sweep at most once, logging failures but rethrowing cancellation.
 */
package com.bravitro.engine.client.platform

import co.touchlab.kermit.Logger
import java.util.concurrent.CancellationException

const val VOICE_SCRATCH_PREFIX = "voice-"

private val logger = Logger.withTag("ScratchFiles")

private var sweptAtStart = false

/** Runs [sweepLeftoverCopies] once; a failure is logged instead of thrown. */
suspend fun sweepLeftoverCopiesAtStart() {
    if (sweptAtStart) return
    // Set before sweeping, so a failed or cancelled sweep is never retried.
    sweptAtStart = true
    try {
        sweepLeftoverCopies()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        logger.w(e) { "[SCRATCH] degraded: leftover copies could not be swept at start" }
    }
}
