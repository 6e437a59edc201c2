/*
 * Invoking this function object forwards to onRefresh on the held controller.
 */
package com.bravitro.engine.client.screens

internal class RefreshCallbackRef(private val _self: HooksListController) : () -> Unit {
    fun invokeOnRefresh() { _self.onRefresh() }

    override fun invoke() {
        invokeOnRefresh()
    }
}
