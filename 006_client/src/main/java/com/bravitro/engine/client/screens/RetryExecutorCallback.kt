/*
 * Adapts the controller's executor-retry handler to a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class RetryExecutorCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onRetryExecutor()
  }
}
