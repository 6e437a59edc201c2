/*
 * Exposes the controller's onRetryExecutor as a no-argument function value, separate from the
 * plain retry callback.
 */
package com.bravitro.engine.client.screens

internal class RetryExecutorAction(private val controller: WorkflowController) : () -> Unit {
    fun retryExecutor() {
        controller.onRetryExecutor()
    }

    override fun invoke() {
        retryExecutor()
    }
}
