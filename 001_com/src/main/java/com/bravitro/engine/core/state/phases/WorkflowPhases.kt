package com.bravitro.engine.core.state.phases

import com.bravitro.engine.core.state.WorkflowPhase

/** Names of the workflow phases as phase-change events carry them. */
public object WorkflowPhases {
    /** The phase in which a run asks its clarifying questions (the quiz). */
    public fun quizPhase(): String = WorkflowPhase.Clarifying.name
}
