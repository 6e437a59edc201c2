package com.bravitro.engine.client.platform

import co.touchlab.kermit.Logger
import java.util.concurrent.CancellationException

private val LOG = Logger.withTag("ScratchFiles")

/** Set once the sweep has been attempted in this process. */
private var cleaned = false

/**
 * Sweeps leftover scratch files once per process. A failing sweep is logged as a
 * warning instead of thrown; a cancelled sweep re-throws [CancellationException].
 */
suspend fun sweepLeftovers() {
    if (cleaned) return
    // Set before sweeping, so a failed or cancelled sweep is not retried in this process.
    cleaned = true
    try {
        sweepScratch()
    } catch (e: Exception) {
        // Cancellation is an Exception too; rethrowing it keeps coroutine cancellation from being
        // logged and swallowed.
        if (e is CancellationException) throw e
        LOG.w(e) { "[SCRATCH] degraded: leftover copies could not be swept at start" }
    }
}

/** Filename prefix of voice scratch files. */
const val VOICE_PREFIX = "voice-"
