/*
 * Another no-argument callback that calls the controller's onBack, as BackAction does.
 */
package com.bravitro.engine.client.screens

internal class BackRefAction(private val controller: WorkflowController) : () -> Unit {
    fun backRef() {
        controller.onBack()
    }

    override fun invoke() {
        backRef()
    }
}
