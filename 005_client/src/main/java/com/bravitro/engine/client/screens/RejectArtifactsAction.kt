/*
 * Exposes the controller's onRejectArtifacts as a no-argument function value for use as a
 * callback.
 */
package com.bravitro.engine.client.screens

internal class RejectArtifactsAction(private val controller: WorkflowController) : () -> Unit {
    fun rejectArtifacts() {
        controller.onRejectArtifacts()
    }

    override fun invoke() {
        rejectArtifacts()
    }
}
