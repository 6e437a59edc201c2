/*
 * A second adapter that also routes a no-argument call to failure dismissal.
 */
package com.bravitro.engine.client.screens

private class DismissFailureCallbackTwo(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onDismissFailure()
  }
}
