/*
 * Serializable record of one workflow phase's plan status, with the phase encoded through
 * WorkflowPhaseSerializer and snake_case keys.
 */
package com.bravitro.engine.api.workflow

import com.bravitro.engine.core.state.WorkflowPhase
import com.bravitro.engine.core.state.WorkflowPhaseSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * durationMs defaults to null and redraftCount to 0, so input that lacks those keys still decodes.
 */
@Serializable
public data class PhasePlanEntry(
    @SerialName("phase")
    @Serializable(with = WorkflowPhaseSerializer::class)
    val phase: WorkflowPhase,
    @SerialName("status") val status: PhaseStatus,
    @SerialName("duration_ms") val durationMs: Long? = null,
    @SerialName("redraft_count") val redraftCount: Int = 0,
)
