/*
 * Exposes the controller's reconnect as a no-argument function value for use as a callback.
 */
package com.bravitro.engine.client.screens

internal class ReconnectAction(private val controller: WorkflowController) : () -> Unit {
    fun reconnect() {
        controller.reconnect()
    }

    override fun invoke() {
        reconnect()
    }
}
