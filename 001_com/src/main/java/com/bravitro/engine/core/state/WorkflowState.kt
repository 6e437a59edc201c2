package com.bravitro.engine.core.state

/**
 * Current state of a workflow execution.
 */
public sealed interface WorkflowState {
    public val name: String

    /** Workflow is starting */
    public data object StartingState : WorkflowState {
        override val name: String = "STARTING"

        override fun toString(): String = "Starting"
    }

    /** Workflow is resuming */
    public data object ResumingState : WorkflowState {
        override val name: String = "RESUMING"

        override fun toString(): String = "Resuming"
    }

    /** Workflow is running a phase */
    public data class RunningState(
        val phase: WorkflowPhase,
    ) : WorkflowState {
        /**
         * Stored with no prefix, which is why parse treats a bare phase name as running.
         */
        override val name: String
            get() = phase.name

        override fun toString(): String = "Running(phase=$phase)"
    }

    /** Workflow was declined */
    public data object DeclinedState : WorkflowState {
        override val name: String = "DECLINED"

        override fun toString(): String = "Declined"
    }

    /** Workflow is idle */
    public data object IdleState : WorkflowState {
        override val name: String = "IDLE"

        override fun toString(): String = "Idle"
    }

    /** Workflow completed successfully */
    public data object CompleteState : WorkflowState {
        override val name: String = "COMPLETE"

        override fun toString(): String = "Complete"
    }

    /** Workflow failed */
    public data class FailedState(
        val phase: WorkflowPhase?,
        val cancelled: Boolean = false,
        val rawSuffix: String? = null
    ) : WorkflowState {
        /** True when the failure has no known phase and its suffix is RECOVERY. */
        val isRecovery: Boolean
            get() = phase == null && rawSuffix == "RECOVERY"

        /**
         * Example: phase null, rawSuffix "RECOVERY", cancelled true gives
         * "FAILED_RECOVERY_CANCELLED", which parse turns back into an equal FailedState.
         */
        override val name: String
            get() = "${FAILED_PREFIX}${phase?.name ?: rawSuffix ?: "UNKNOWN"}" +
                    if (cancelled) "_CANCELLED" else ""

        override fun toString(): String = "Failed(phase=$phase, cancelled=$cancelled, rawSuffix=$rawSuffix)"
    }

    /** Unrecognized state string */
    public data class UnknownState(val raw: String) : WorkflowState {
        override val name: String
            get() = raw

        override fun toString(): String = "Unknown(raw=$raw)"
    }

    public companion object {
        /**
         * Any text with this prefix parses as FailedState, even when the phase after it is
         * unknown.
         */
        public const val FAILED_PREFIX: String = "FAILED_"

        /**
         * Parse a stored state string into a WorkflowState.
         *
         * - "STARTING", "RESUMING", "IDLE", "COMPLETE", "DECLINED" → the matching state
         * - "FAILED_*" → FailedState
         * - Phase names → RunningState(phase)
         * - Otherwise → UnknownState(raw)
         *
         * @param stateText Raw state text
         * @return The parsed WorkflowState
         */
        public fun parse(stateText: String): WorkflowState = when (stateText) {
            "STARTING" -> StartingState
            "RESUMING" -> ResumingState
            "IDLE" -> IdleState
            "COMPLETE" -> CompleteState
            "DECLINED" -> DeclinedState

            // Handle FAILED_* states
            else if stateText.startsWith(FAILED_PREFIX) -> {
                val failureText = stateText.removePrefix(FAILED_PREFIX)
                // Cancellation is a trailing marker, so it is removed before the phase lookup.
                // Example: "FAILED_X_CANCELLED" gives phase text "X" with cancelled true.
                val cancelled = failureText.endsWith("_CANCELLED")
                val phaseText = if (cancelled) {
                    failureText.removeSuffix("_CANCELLED")
                } else failureText

                // A linear search over all phases, matching names exactly and case-sensitively.
                val phase = WorkflowPhase.allPhases().firstOrNull { it.name == phaseText }

                if (phase != null) {
                    FailedState(phase, cancelled)
                } else {
                    // An unmatched suffix is kept raw so that name rebuilds the original text.
                    FailedState(null, cancelled, phaseText)
                }
            }

            // Phase name without prefix (running state)
            else -> WorkflowPhase.allPhases().firstOrNull { it.name == stateText }
                ?.let { RunningState(it) }
                ?: UnknownState(stateText)
        }

        /**
         * Check if a stored state is terminal (workflow execution stopped).
         *
         * @param stateText Raw state text
         * @return true if workflow is terminal (IDLE, COMPLETE, DECLINED, FAILED_*, or a terminal phase)
         */
        public fun isTerminalState(stateText: String): Boolean {
            // Text that matches no state parses as UnknownState, which counts as not terminal.
            val workflowState = parse(stateText)
            return workflowState is IdleState ||
                    workflowState is CompleteState ||
                    workflowState is DeclinedState ||
                    workflowState is FailedState ||
                    (workflowState is RunningState && workflowState.phase.isTerminal)
        }

        /**
         * Create a WorkflowState from boolean flags.
         *
         * @param isRunning Whether the workflow is running
         * @param isFailed Whether any failure occurred
         * @param isCancelled Whether it was cancelled
         * @param phase The current workflow phase
         * @return The matching WorkflowState
         */
        public fun fromFlags(
            isRunning: Boolean,
            isFailed: Boolean,
            isCancelled: Boolean,
            phase: WorkflowPhase?,
        ): WorkflowState = when {
            // Cancellation wins over failure and running, so a cancelled run is always a cancelled
            // FailedState.
            isCancelled -> FailedState(phase, true)
            isFailed -> FailedState(phase, false)
            // Running without a known phase falls through to CompleteState.
            isRunning && phase != null -> RunningState(phase)
            else -> CompleteState
        }
    }
}
