/*
 * Exposes the controller's refresh handler as a reusable no-argument callback object.
 */
package com.bravitro.engine.client.screens

internal class OnRefreshCallbackReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onRefresh()
}
