/*
 * Function object that calls onBack on the held controller each time it is invoked.
 */
package com.bravitro.engine.client.screens

internal class BackCallbackRef(private val _self: HooksListController) : () -> Unit {
    fun invokeOnBack() { _self.onBack() }

    override fun invoke() {
        invokeOnBack()
    }
}
