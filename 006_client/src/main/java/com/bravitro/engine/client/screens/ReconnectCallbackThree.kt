/*
 * Another no-argument adapter whose only effect is the controller's reconnect method.
 */
package com.bravitro.engine.client.screens

private class ReconnectCallbackThree(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.reconnect()
  }
}
