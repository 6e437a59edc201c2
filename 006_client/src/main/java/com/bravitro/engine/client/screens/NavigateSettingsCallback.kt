/*
 * Adapts the controller's settings-navigation handler into a plain no-argument function value.
 */
package com.bravitro.engine.client.screens

private class NavigateSettingsCallback(private val host: WorkflowController) : () -> Unit {
  override fun invoke() {
    host.onNavigateToSettings()
  }
}
