/*
 * Exposes the controller's onRetry as a no-argument function value for use as a callback.
 */
package com.bravitro.engine.client.screens

internal class RetryAction(private val controller: WorkflowController) : () -> Unit {
    fun retry() {
        controller.onRetry()
    }

    override fun invoke() {
        retry()
    }
}
