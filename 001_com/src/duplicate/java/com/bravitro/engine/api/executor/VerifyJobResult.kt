package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null and lists to empty, so payloads that omit them still decode.
 * JSON keys use snake_case through SerialName.
 */
@Serializable
data class VerifyJobResult(
    @SerialName("job_id") val jobId: String,
    val success: Boolean,
    val output: String,
    @SerialName("structured_errors") val structuredErrors: List<CompileError>? = null,
    @SerialName("claim_token") val claimToken: String? = null,
    /** True when compilation could not be verified. */
    val unverified: Boolean = false,
    /** Build artifacts attached to the result; empty by default. */
    val artifacts: List<VerifyArtifact> = emptyList(),
)
