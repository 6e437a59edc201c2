/*
 * Exposes the controller's discard-stopped handler as a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class DiscardStoppedCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onDiscardStopped()
  }
}
