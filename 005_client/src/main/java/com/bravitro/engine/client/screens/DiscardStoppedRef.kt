/*
 * Wraps the controller's onDiscardStopped as a no-argument callback object.
 */
package com.bravitro.engine.client.screens

internal class DiscardStoppedRef(private val controller: WorkflowController) : () -> Unit {
    override fun invoke() = controller.onDiscardStopped()
}
