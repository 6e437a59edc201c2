package com.bravitro.engine.client.screens

/**
 * Adapts WorkflowController.onBack to a no-argument callback for the UI.
 */
internal class BackAction(private val controller: WorkflowController): Function0<Unit> {
    override fun invoke() {
        return onBack()
    }

    fun onBack() {
        controller.onBack()
        return
    }
}
