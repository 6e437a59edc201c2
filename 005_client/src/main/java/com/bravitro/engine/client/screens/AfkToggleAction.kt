/*
 * Wraps WorkflowController.onAfkToggle as a one-argument Boolean function, passing the flag
 * through unchanged.
 */
package com.bravitro.engine.client.screens

internal class AfkToggleAction(private val controller: WorkflowController): Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        return toggleAfk(p1)
    }

    fun toggleAfk(z: Boolean) {
        controller.onAfkToggle(z)
        return
    }
}
