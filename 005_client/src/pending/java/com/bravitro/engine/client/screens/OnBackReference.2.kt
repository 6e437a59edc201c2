package com.bravitro.engine.client.screens

/**
 * Wraps ProjectController.onBack as a plain () -> Unit callback object.
 */
internal class OnBackReference(private val controller: ProjectController) : () -> Unit {
    override fun invoke() {
        controller.onBack()
    }
}
