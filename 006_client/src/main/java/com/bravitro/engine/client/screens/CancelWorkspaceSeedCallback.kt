/*
 * Wraps the controller's workspace-seed cancel handler as a no-argument function value.
 */
package com.bravitro.engine.client.screens

private class CancelWorkspaceSeedCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onCancelWorkspaceSeed()
  }
}
