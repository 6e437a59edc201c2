package com.bravitro.engine.core.state

/**
 * The run markers a session's phase ticks carry besides real phase names: a new run starts with
 * [NewRun], a stopped or idle run reports [Stopped], a run that failed without a known phase
 * reports [Failed]. [wire] is the stored state name.
 */
public enum class RunStateLabel(public val wire: String) {
    NewRun(WorkflowState.StartingState.name),
    Stopped(WorkflowState.IdleState.name),
    Failed(WorkflowState.FAILED_PREFIX.removeSuffix("_")),
}
