/*
 * Gives another no-argument callback that calls the controller's reconnect, the same call that
 * ReconnectAction makes.
 */
package com.bravitro.engine.client.screens

internal class ReconnectRefAction(private val controller: WorkflowController) : () -> Unit {
    fun reconnectRef() {
        controller.reconnect()
    }

    override fun invoke() {
        reconnectRef()
    }
}
