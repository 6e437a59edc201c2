package com.bravitro.engine.core.state

import kotlinx.serialization.Serializable

/**
 * The phases a workflow run passes through; stored and sent by [name].
 */
@Serializable
public enum class WorkflowPhase(public val isTerminal: Boolean = false) {
    Understanding,
    Clarifying,
    Researching,
    ReadingSources,
    Planning,
    Drafting,
    Writing,
    Checking,
    GettingReady,
    Interpret,
    SkillGate,
    Quiz1,
    Research,
    Synthesis,
    Quiz2,
    PrerequisiteVerify,
    Specify,
    Plan,
    Implement,
    Redrafting,
    Evaluate,
    Render,
    Finish,
    Complete(isTerminal = true);

    public companion object {
        /** The phase with this exact name; throws IllegalArgumentException for any other text. */
        public fun fromName(name: String): WorkflowPhase = valueOf(name)

        public fun allPhases(): List<WorkflowPhase> = entries
    }
}
