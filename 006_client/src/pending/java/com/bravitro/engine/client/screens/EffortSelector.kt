/*
 * Forwards the chosen workflow effort level to the command submitter unchanged.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

private class EffortSelector(private val submitter: WorkflowController) { fun selectEffort(level: EffortLevel) = submitter.onSelectEffort(level) }
