/*
 * Wraps the controller's refresh handler as a plain no-argument callback.
 */
package com.bravitro.engine.client.screens

internal class OnRefreshAltReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onRefresh()
}
