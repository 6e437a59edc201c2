/*
 * Decodes an evaluation reply carrying four integer scores, pass and can-mark-done flags, feedback
 * text and an optional blocking reason.
 */
package com.bravitro.engine.api.implement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each snake_case JSON key maps to its camelCase property through SerialName, and only
 * blockingReason accepts null.
 */
@Serializable
data class ImplementationEvaluateResponse(
    @SerialName("implementation_score") val implementationScore: Int,
    @SerialName("spec_compliance_score") val specComplianceScore: Int,
    @SerialName("verification_score") val verificationScore: Int,
    @SerialName("overall_score") val overallScore: Int,
    val passed: Boolean,
    @SerialName("can_mark_done") val canMarkDone: Boolean,
    val feedback: String,
    @SerialName("blocking_reason") val blockingReason: String?,
)
