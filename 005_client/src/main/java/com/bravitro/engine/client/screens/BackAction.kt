/*
 * Exposes the controller's back handler as a no-argument function; back() and onBack() each make
 * the same single call.
 */
package com.bravitro.engine.client.screens

internal class BackAction(private val controller: WorkflowController) : () -> Unit {
    fun back() {
        controller.onBack()
    }

    fun onBack() {
        controller.onBack()
        return
    }

    override fun invoke() {
        back()
    }
}
