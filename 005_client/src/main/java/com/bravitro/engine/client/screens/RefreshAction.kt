/*
 * Sends each call to the screen's onRefresh, for use as a refresh callback.
 */
package com.bravitro.engine.client.screens

internal class RefreshAction(private val screen: PlanScreenContract) : () -> Unit {
    override fun invoke() {
        screen.onRefresh()
    }
}
