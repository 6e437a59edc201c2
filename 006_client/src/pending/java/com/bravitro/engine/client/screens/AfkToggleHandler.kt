/*
 * Passes the new AFK toggle value straight to the command submitter.
 */
package com.bravitro.engine.client.screens

private class AfkToggleHandler(private val submitter: WorkflowController) { fun toggleAfk(enabled: Boolean) = submitter.onAfkToggle(enabled) }
