/*
 * Holds a job id and claim token, serialized under the snake_case names job_id and claim_token.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutorClaimVerifyRequest(
    @SerialName("job_id") val jobId: String,
    @SerialName("claim_token") val claimToken: String,
)
