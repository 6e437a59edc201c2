/*
 * Serializable snapshot of a wait result: status, terminal marker, phase, last completed task,
 * on-disk work, pending orchestrator actions and error.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so default Json settings require every key; only phase and the
 * pending list reject null.
 */
@Serializable
data class WorkflowWaitTerminalResponse(
    val status: String?,
    val terminal: String?,
    val phase: String,
    @SerialName("last_completed_task") val lastCompletedTask: String?,
    @SerialName("work_on_disk") val workOnDisk: String?,
    @SerialName("pending_orchestrator_actions") val pendingOrchestratorActions: List<String>,
    val error: String?,
)
