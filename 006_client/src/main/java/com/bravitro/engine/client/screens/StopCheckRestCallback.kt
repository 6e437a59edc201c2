/*
 * Adapts the controller's stop-check-rest handler to a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class StopCheckRestCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onStopCheckRest()
  }
}
