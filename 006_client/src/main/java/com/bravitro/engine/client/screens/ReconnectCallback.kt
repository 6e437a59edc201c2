/*
 * Wraps the controller's reconnect method as a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class ReconnectCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.reconnect()
  }
}
