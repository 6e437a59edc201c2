/*
 * Another no-argument adapter whose only effect is the controller's resume handler.
 */
package com.bravitro.engine.client.screens

private class ResumeCallbackThree(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onResume()
  }
}
