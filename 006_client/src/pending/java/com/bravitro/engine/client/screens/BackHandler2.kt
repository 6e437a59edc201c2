/*
 * Forwards a back press to the command submitter's onBack.
 */
package com.bravitro.engine.client.screens

private class BackHandler2(private val submitter: WorkflowController) { fun navigateBack() = submitter.onBack() }
