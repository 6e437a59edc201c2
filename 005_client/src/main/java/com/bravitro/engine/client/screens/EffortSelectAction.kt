/*
 * Wraps WorkflowController.onSelectEffort as a one-argument function for use as a callback; invoke
 * and selectEffort behave identically.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel

internal class EffortSelectAction(private val controller: WorkflowController): Function1<EffortLevel, Unit> {
    override fun invoke(p1: EffortLevel) {
        return selectEffort(p1)
    }

    fun selectEffort(level: EffortLevel) {
        controller.onSelectEffort(level)
        return
    }
}
