/*
 * Wraps the controller's redirect-dismiss handler as a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class DismissRedirectCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onDismissRedirect()
  }
}
