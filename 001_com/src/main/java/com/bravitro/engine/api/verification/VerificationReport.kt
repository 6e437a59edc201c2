/*
 * Captures when verification ran and, for each subject, its resolution result, all serializable
 * through kotlinx.serialization.
 */
package com.bravitro.engine.api.verification

import com.bravitro.engine.api.json.InstantSerializer2
import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class VerificationReport(
    @Serializable(InstantSerializer2::class)
    val checkedAt: Instant,
    val results: List<SubjectResult>,
) {
    /**
     * One list entry, keeping each subject paired with its own result.
     */
    @Serializable
    data class SubjectResult(
        val subject: Subject,
        val result: ResolutionResult,
    )
}
