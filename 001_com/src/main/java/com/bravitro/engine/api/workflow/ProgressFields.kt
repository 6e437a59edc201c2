package com.bravitro.engine.api.workflow

/**
 * Snake-case wire keys for workflow progress payloads.
 */
internal object ProgressFields {
    /**
     * These strings are wire keys, so renaming one breaks existing payload readers.
     */
    const val PHASE = "phase"
    const val STATUS = "status"
    const val DURATION_MS = "duration_ms"
    const val REDRAFT_COUNT = "redraft_count"
    const val CURRENT_PHASE = "current_phase"
    const val ENTRIES = "entries"
}
