/*
 * Wraps the controller's stop-session handler as a plain no-argument callback.
 */
package com.bravitro.engine.client.screens

internal class OnStopSessionReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onStopSession()
}
