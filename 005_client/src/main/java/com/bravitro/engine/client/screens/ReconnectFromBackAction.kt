/*
 * Gives a no-argument callback that calls the controller's reconnect, the same call that
 * ReconnectAction makes.
 */
package com.bravitro.engine.client.screens

internal class ReconnectFromBackAction(private val controller: WorkflowController) : () -> Unit {
    fun reconnectFromBack() {
        controller.reconnect()
    }

    override fun invoke() {
        reconnectFromBack()
    }
}
