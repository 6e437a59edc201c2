/*
 * Wraps WorkflowController.reconnect as a no-argument function value for use as a callback.
 */
package com.bravitro.engine.client.screens

internal class ReconnectAction2(private val controller: WorkflowController): Function0<Unit> {
    override fun invoke() {
        return reconnect()
    }

    fun reconnect() {
        controller.reconnect()
        return
    }
}
