/*
 * Calls the controller's fresh-session handler whenever this no-argument callback is invoked.
 */
package com.bravitro.engine.client.screens

internal class OnFreshSessionReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() {
        controller.onFreshSession()
    }
}
