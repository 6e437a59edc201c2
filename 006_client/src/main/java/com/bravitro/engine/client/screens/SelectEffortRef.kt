/*
 * Wraps a WorkflowController so effort selections, including null, can be passed as a callable
 * reference.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

class SelectEffortRef(
    private val host: WorkflowController,
) {
    /** Forwards the effort selection to [WorkflowController.onSelectEffort]. */
    operator fun invoke(level: EffortLevel?) {
        host.onSelectEffort(level)
    }
}
