/*
 * Carries an execution outcome as a JSON-serializable record, mapping multi-word properties to
 * snake_case keys.
 */
package com.bravitro.engine.api.implement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings every key, even failed_task, must be
 * present to decode.
 */
@Serializable
data class ImplementationExecuteResponse(
    val branch: String,
    @SerialName("tasks_completed") val tasksCompleted: Int,
    @SerialName("total_tasks") val totalTasks: Int,
    val success: Boolean,
    @SerialName("can_archive") val canArchive: Boolean,
    @SerialName("failed_task") val failedTask: String?,
)
