/*
 * Holds a verification job as a kotlinx-serializable value, with snake_case wire names for two
 * fields.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only jobId is required when decoding; absent tasks become empty, and absent scope or
 * changeSetRef become null.
 */
@Serializable
data class VerifyJob(
    @SerialName("job_id")
    val jobId: String,
    val tasks: List<String> = emptyList(),
    val scope: VerifyScope? = null,
    @SerialName("change_set_ref")
    val changeSetRef: String? = null,
)
