/*
 * Forwards each invocation to the controller's onResume as a plain callback.
 */
package com.bravitro.engine.client.screens

internal class ResumeRef(private val controller: WorkflowController) : () -> Unit {
    override fun invoke() = controller.onResume()
}
