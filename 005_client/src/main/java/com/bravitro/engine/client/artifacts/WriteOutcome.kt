package com.bravitro.engine.client.artifacts

/**
 * What one write of a deliverable did.
 */
enum class WriteOutcome {
    /** Bytes written. */
    WRITTEN,

    /** Already equal; no write. */
    UNCHANGED,

    /** A differing file kept as an edit, not replaced. */
    KEPT_EDIT,

    /** The existing file was kept. */
    KEPT_EXISTING
}
