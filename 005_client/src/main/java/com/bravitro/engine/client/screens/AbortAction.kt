/*
 * Exposes the controller's abort handler as a no-argument function value for callbacks.
 */
package com.bravitro.engine.client.screens

internal class AbortAction(private val controller: WorkflowController) : () -> Unit {
    fun abort() {
        controller.onAbort()
    }

    override fun invoke() {
        abort()
    }
}
