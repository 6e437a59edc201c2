/*
 * Function object that calls onRefresh on the held controller when invoked.
 */
package com.bravitro.engine.client.screens

internal class RefreshActionRef(private val _self: HooksListController) : () -> Unit {
    fun invokeRefreshAction() { _self.onRefresh() }

    override fun invoke() {
        invokeRefreshAction()
    }
}
