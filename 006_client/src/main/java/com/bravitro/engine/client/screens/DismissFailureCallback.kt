/*
 * Adapts the controller's failure-dismiss handler to a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class DismissFailureCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onDismissFailure()
  }
}
