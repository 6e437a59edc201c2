/*
 * Sends each call to the screen's onDuplicateDismissed, so it can be passed wherever a () -> Unit
 * is expected.
 */
package com.bravitro.engine.client.screens

internal class DuplicateDismissAction(private val screen: PlanScreenContract) : () -> Unit {
    override fun invoke() {
        screen.onDuplicateDismissed()
    }
}
