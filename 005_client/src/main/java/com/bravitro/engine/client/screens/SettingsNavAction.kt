/*
 * Wraps WorkflowController.onNavigateToSettings as a no-argument function value for use as a
 * callback.
 */
package com.bravitro.engine.client.screens

internal class SettingsNavAction(private val controller: WorkflowController): Function0<Unit> {
    override fun invoke() {
        return navigateToSettings()
    }

    fun navigateToSettings() {
        controller.onNavigateToSettings()
        return
    }
}
