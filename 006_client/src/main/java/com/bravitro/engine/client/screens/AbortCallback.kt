/*
 * Adapts the controller's abort handler into a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class AbortCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onAbort()
  }
}
