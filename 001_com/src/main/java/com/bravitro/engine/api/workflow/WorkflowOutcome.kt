package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Structural classification of a cycle's outcome.
 */
@Serializable
sealed interface WorkflowOutcome {
    /** Spec and plan completed. */
    @Serializable
    @SerialName("complete")
    data class Complete(
        val specPath: String,
        val planPath: String,
    ) : WorkflowOutcome

    /** Spec completed; no plan. */
    @Serializable
    @SerialName("partial_spec_only")
    data class PartialSpecOnly(
        val specPath: String,
    ) : WorkflowOutcome

    /** Synthesis completed. */
    @Serializable
    @SerialName("synthesis_complete")
    data class SynthesisComplete(
        val synthesisPath: String,
    ) : WorkflowOutcome

    /** Cycle failed in a specific phase. */
    @Serializable
    @SerialName("failed")
    data class Failed(
        val phase: String,
        val reason: String,
    ) : WorkflowOutcome

    /** Cycle is still running; currentPhase names the active phase. */
    @Serializable
    @SerialName("running")
    data class Running(
        val currentPhase: String,
    ) : WorkflowOutcome
}
