/*
 * Forwards a back navigation request to the command submitter's onBack.
 */
package com.bravitro.engine.client.screens

private class BackNavigation(private val submitter: WorkflowController) { fun navigateBack() = submitter.onBack() }
