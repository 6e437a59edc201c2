/*
 * A no-argument callback that calls the controller's reconnect each time.
 */
package com.bravitro.engine.client.screens

internal class ReconnectRefSecond(private val controller: WorkflowController) : () -> Unit {
    override fun invoke() = controller.reconnect()
}
