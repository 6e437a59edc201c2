/*
 * Exposes the controller's onDismissRedirect as a no-argument function value for use as a
 * callback.
 */
package com.bravitro.engine.client.screens

internal class DismissRedirectAction(private val controller: WorkflowController) : () -> Unit {
    fun dismissRedirect() {
        controller.onDismissRedirect()
    }

    override fun invoke() {
        dismissRedirect()
    }
}
