/*
 * Turns the controller's resume handler into a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class ResumeCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onResume()
  }
}
