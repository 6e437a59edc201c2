package com.bravitro.engine.client.screens

/**
 * Settings navigation is left entirely to the host on every call.
 */
private class NavigateSettingsCallback(private val host: SessionHost) : () -> Unit {
  override fun invoke() {
    host.onNavigateToSettings()
  }
}
