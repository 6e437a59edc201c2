/*
 * Wraps the screen's onBack so back navigation can be passed around as a () -> Unit.
 */
package com.bravitro.engine.client.screens

internal class ScreenBackAction(private val screen: PlanScreenContract) : () -> Unit {
    override fun invoke() {
        screen.onBack()
    }
}
