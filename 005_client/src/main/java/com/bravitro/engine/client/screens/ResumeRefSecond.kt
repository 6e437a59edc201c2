/*
 * A no-argument function object that calls the controller's onResume when invoked.
 */
package com.bravitro.engine.client.screens

internal class ResumeRefSecond(private val controller: WorkflowController) : () -> Unit {
    override fun invoke() = controller.onResume()
}
