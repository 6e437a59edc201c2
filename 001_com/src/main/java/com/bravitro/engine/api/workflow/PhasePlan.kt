package com.bravitro.engine.api.workflow

import com.bravitro.engine.core.state.WorkflowPhase
import com.bravitro.engine.core.state.WorkflowPhaseSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-phase plan state, together with the phase currently in progress.
 */
@Serializable
public data class PhasePlan(
    @SerialName("entries") val entries: List<PhasePlanEntry>,
    @SerialName("current_phase")
    @Serializable(with = WorkflowPhaseSerializer::class)
    val currentPhase: WorkflowPhase,
)
