/*
 * Wraps the controller's retry handler as a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class RetryCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onRetry()
  }
}
