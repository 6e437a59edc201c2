/*
 * Exposes the controller's effort selection as an (EffortLevel?) -> Unit function.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

/** Bound reference to [WorkflowController.onSelectEffort]. */
internal class EffortSelectionReference(private val receiver: WorkflowController) : (EffortLevel?) -> Unit {
    override fun invoke(level: EffortLevel?) {
        // A null level is passed through to the controller unchanged.
        receiver.onSelectEffort(level)
    }
}
