/*
 * Adapts the controller's artifact-rejection handler to a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class RejectArtifactsCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onRejectArtifacts()
  }
}
