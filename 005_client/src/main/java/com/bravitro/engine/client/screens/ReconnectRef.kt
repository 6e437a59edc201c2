/*
 * Turns the controller's reconnect into a no-argument function object for callers.
 */
package com.bravitro.engine.client.screens

internal class ReconnectRef(private val controller: WorkflowController) : () -> Unit {
    override fun invoke() = controller.reconnect()
}
