package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

/**
 * Wire key: JSON `"workflow"` — bound to Kotlin `workflow`.
 */
@Serializable
data class WorkflowOrchestratorCurrentResponse(
    val workflow: WorkflowHandleDto?
)
