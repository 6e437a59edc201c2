/*
 * Routes a plain no-argument call straight to the controller's reconnect method.
 */
package com.bravitro.engine.client.screens

private class ReconnectCallbackTwo(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.reconnect()
  }
}
