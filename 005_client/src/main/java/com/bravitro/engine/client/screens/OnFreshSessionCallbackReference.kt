/*
 * Wraps the controller's fresh-session handler as a plain no-argument callback.
 */
package com.bravitro.engine.client.screens

internal class OnFreshSessionCallbackReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onFreshSession()
}
