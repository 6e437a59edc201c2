/*
 * Exposes the controller's onDismissFailure as a no-argument function value for use as a callback.
 */
package com.bravitro.engine.client.screens

internal class DismissFailureAction(private val controller: WorkflowController) : () -> Unit {
    fun dismissFailure() {
        controller.onDismissFailure()
    }

    override fun invoke() {
        dismissFailure()
    }
}
