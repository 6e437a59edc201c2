/*
 * Turns the controller's back handler into a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class BackCallback2(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onBack()
  }
}
