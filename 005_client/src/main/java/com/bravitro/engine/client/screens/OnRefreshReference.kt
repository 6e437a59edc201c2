/*
 * Calls the controller's refresh handler each time this callback is invoked.
 */
package com.bravitro.engine.client.screens

internal class OnRefreshReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() {
        controller.onRefresh()
    }
}
