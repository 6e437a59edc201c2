/*
 * Wraps the controller's back handling as a plain no-argument callback.
 */
package com.bravitro.engine.client.screens

internal class OnBackCallbackReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() = controller.onBack()
}
