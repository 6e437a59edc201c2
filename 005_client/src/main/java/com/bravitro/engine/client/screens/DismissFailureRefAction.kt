/*
 * Gives a second no-argument callback that calls onDismissFailure, the same call that
 * DismissFailureAction makes.
 */
package com.bravitro.engine.client.screens

internal class DismissFailureRefAction(private val controller: WorkflowController) : () -> Unit {
    fun dismissFailureRef() {
        controller.onDismissFailure()
    }

    override fun invoke() {
        dismissFailureRef()
    }
}
