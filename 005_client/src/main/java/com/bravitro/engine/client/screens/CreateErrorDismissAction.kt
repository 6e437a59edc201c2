/*
 * Wraps the screen's create-error dismissal as a no-argument function and passes each call
 * straight through.
 */
package com.bravitro.engine.client.screens

internal class CreateErrorDismissAction(private val screen: PlanScreenContract) : () -> Unit {
    override fun invoke() {
        screen.onCreateErrorDismissed()
    }
}
