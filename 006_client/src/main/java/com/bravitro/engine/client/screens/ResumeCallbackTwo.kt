/*
 * Routes a plain no-argument call straight to the controller's resume handler.
 */
package com.bravitro.engine.client.screens

private class ResumeCallbackTwo(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onResume()
  }
}
