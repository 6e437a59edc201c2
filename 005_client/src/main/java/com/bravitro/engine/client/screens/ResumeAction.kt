/*
 * Exposes the controller's onResume as a no-argument function value for use as a callback.
 */
package com.bravitro.engine.client.screens

internal class ResumeAction(private val controller: WorkflowController) : () -> Unit {
    fun resume() {
        controller.onResume()
    }

    override fun invoke() {
        resume()
    }
}
