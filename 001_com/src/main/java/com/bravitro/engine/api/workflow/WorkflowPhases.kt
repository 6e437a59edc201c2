/*
 * Lowercase workflow phase names kept as compile-time string constants, visible only inside this
 * module.
 */
package com.bravitro.engine.api.workflow

/**
 * Workflow phase names.
 */
internal object WorkflowPhases {
    const val UNDERSTANDING: String = "understanding"
    const val RESEARCHING: String = "researching"
    const val PLANNING: String = "planning"
    const val WRITING: String = "writing"
    const val CHECKING: String = "checking"
}
