package com.bravitro.engine.client.billing.purchase

/**
 * Function object that forwards to PurchaseFlow.restore, so the flow can be passed as a plain
 * callback.
 */
internal class RestoreAction(private val receiver: PurchaseFlow) : () -> Unit {
    override fun invoke() = receiver.restore()
}
