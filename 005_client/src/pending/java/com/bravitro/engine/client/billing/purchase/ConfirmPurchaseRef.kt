package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PurchaseFlow.confirmPurchase and returns its
 * outcome.
 */
internal class ConfirmPurchaseRef(private val receiver: PurchaseFlow) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.confirmPurchase()
    }
}
