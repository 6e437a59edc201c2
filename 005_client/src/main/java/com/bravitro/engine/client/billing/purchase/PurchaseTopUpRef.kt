package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.purchaseTopUp and returns its outcome.
 */
internal class PurchaseTopUpRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.purchaseTopUp()
    }
}
