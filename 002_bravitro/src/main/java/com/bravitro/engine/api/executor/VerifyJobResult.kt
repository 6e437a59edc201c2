package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case keys map through SerialName; fields with defaults may be absent from the JSON, but
 * structuredErrors decodes to null, not an empty list.
 */
@Serializable
data class VerifyJobResult(
    @SerialName("job_id") val jobId: String,
    val success: Boolean,
    val output: String,
    @SerialName("structured_errors") val structuredErrors: List<CompileError>? = null,
    @SerialName("claim_token") val claimToken: String? = null,
    /**
     * True when the result could not be fully verified.
     */
    val unverified: Boolean = false,
    val artifacts: List<VerifyArtifact> = emptyList(),
    /**
     * Names of verify steps that were not resolved by the job itself.
     */
    @SerialName("unverified_steps") val unverifiedSteps: List<String> = emptyList(),
    val exports: List<VerifyExport> = emptyList()
) {
    /**
     * An empty companion object still lets extension functions be declared on
     * VerifyJobResult.Companion.
     */
    companion object
}
