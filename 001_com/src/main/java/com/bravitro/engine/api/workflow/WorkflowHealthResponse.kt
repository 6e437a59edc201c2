package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Health snapshot of a workflow. Multi-word fields are serialized under
 * snake_case names.
 */
@Serializable
data class WorkflowHealthResponse(
    val verdict: String? = null,
    val status: String? = null,
    val active: Boolean = false,
    val failed: Boolean = false,
    @SerialName("current_phase")
    val currentPhase: String? = null,
    @SerialName("phases_complete")
    val phasesComplete: Int = 0,
    @SerialName("last_event")
    val lastEvent: WorkflowHealthLastEventDto? = null,
    val contradictions: List<String> = emptyList(),
    @SerialName("checked_at_ms")
    val checkedAtMs: Long = 0L,
    @SerialName("workspace_available")
    val workspaceAvailable: Boolean = true,
)
