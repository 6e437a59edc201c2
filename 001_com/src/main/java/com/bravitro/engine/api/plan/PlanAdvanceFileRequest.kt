/*
 * Serializable request carrying an optional file path, task id and status.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted fields decode as null; taskId uses the task_id key.
 */
@Serializable
data class PlanAdvanceFileRequest(
    val path: String? = null,
    @SerialName("task_id") val taskId: String? = null,
    val status: String? = null,
)
