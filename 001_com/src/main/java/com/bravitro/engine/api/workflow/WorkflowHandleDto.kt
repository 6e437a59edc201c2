package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

/**
 * API representation of a workflow handle.
 */
@Serializable
data class WorkflowHandleDto(
    val id: String,
    val type: String,
    val phase: String,
    val context: Map<String, String>,
    val startedAt: String?,
    val parentId: String?,
    val triggerSource: TriggerSource = TriggerSource.AUTOMATED,
)
