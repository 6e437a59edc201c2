/*
 * Serializable record of a single dependency audit: when the check ran, which catalog path it
 * covered, its per-dependency entries and a summary.
 */
package com.bravitro.engine.api.verification

import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class DepsAuditReport(
    val checkedAt: Instant,
    val catalogPath: String,
    val entries: List<DepsAuditEntry>,
    val summary: DepsAuditSummary,
) {
    companion object
}
