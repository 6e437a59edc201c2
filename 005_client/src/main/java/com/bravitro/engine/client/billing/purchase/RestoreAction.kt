package com.bravitro.engine.client.billing.purchase

/**
 * Function object that forwards to PaywallViewModel.restore, so the flow can be passed as a plain
 * callback.
 */
internal class RestoreAction(private val receiver: PaywallViewModel) : () -> Unit {
    override fun invoke() = receiver.restore()
}
