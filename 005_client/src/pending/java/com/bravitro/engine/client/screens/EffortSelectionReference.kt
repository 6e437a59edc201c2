package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

/** Bound reference to [ArtifactScreenController.onSelectEffort]. */
internal class EffortSelectionReference(private val receiver: ArtifactScreenController) : (EffortLevel?) -> Unit {
    override fun invoke(level: EffortLevel?) {
        // Null is passed through unchanged to the controller.
        receiver.onSelectEffort(level)
    }
}
