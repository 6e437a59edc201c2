/*
 * Forwards a request to open settings to the command submitter.
 */
package com.bravitro.engine.client.screens

private class SettingsNavigator(private val submitter: WorkflowController) { fun openSettings() = submitter.onNavigateToSettings() }
