/*
 * Turns the screen's duplicate-create confirmation callback into a plain no-argument function
 * value.
 */
package com.bravitro.engine.client.screens

internal class CreateDuplicateConfirmAction(private val screen: PlanScreenContract) : () -> Unit {
    override fun invoke() {
        screen.onCreateDuplicateConfirmed()
    }
}
