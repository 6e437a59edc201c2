/*
 * Calls the same onRefresh as RefreshAction, so a retry and a plain refresh do identical work.
 */
package com.bravitro.engine.client.screens

internal class RetryRefreshAction(private val screen: PlanScreenContract) : () -> Unit {
    override fun invoke() {
        screen.onRefresh()
    }
}
