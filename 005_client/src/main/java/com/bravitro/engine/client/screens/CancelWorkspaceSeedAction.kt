/*
 * Exposes the controller's onCancelWorkspaceSeed as a no-argument function value for use as a
 * callback.
 */
package com.bravitro.engine.client.screens

internal class CancelWorkspaceSeedAction(private val controller: WorkflowController) : () -> Unit {
    fun cancelWorkspaceSeed() {
        controller.onCancelWorkspaceSeed()
    }

    override fun invoke() {
        cancelWorkspaceSeed()
    }
}
