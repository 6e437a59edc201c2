package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PurchaseFlow.purchaseTopUp and returns its outcome.
 */
internal class PurchaseTopUpRef(private val receiver: PurchaseFlow) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.purchaseTopUp()
    }
}
