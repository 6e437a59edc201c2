package com.bravitro.engine.client.screens.state

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.workflow.WorkflowStatus
import kotlinx.collections.immutable.ImmutableList

/**
 * Snapshot of the phase plan state.
 */
@Immutable
data class PhasePlanSnapshot(
    val entries: ImmutableList<PhasePlanEntrySnapshot>,
    val currentPhase: String,
    val workflowStatus: WorkflowStatus? = null,
    val isSuspended: Boolean = false,
    val pendingQuizPhaseId: String? = null,
)
