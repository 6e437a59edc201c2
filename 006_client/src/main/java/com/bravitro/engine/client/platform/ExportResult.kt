package com.bravitro.engine.client.platform

/**
 * Result of a [FileExporter] export call, as a sealed type so call sites
 * pattern-match instead of reading raw result codes.
 */
sealed interface ExportResult {
    /** Result code 0 — the export finished. */
    data object Completed : ExportResult

    /** Result code 1 — the user cancelled. */
    data object Cancelled : ExportResult

    /** Result code 2 — the export was denied. */
    data object Denied : ExportResult

    /** The save surface was handed off and no result has come back yet. */
    data object HandedOff : ExportResult

    /** Any other failure, with a user-facing message. */
    data class Failed(val message: String) : ExportResult
}
