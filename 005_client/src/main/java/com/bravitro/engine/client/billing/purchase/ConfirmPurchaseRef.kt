package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.confirmPurchase and returns its
 * outcome.
 */
internal class ConfirmPurchaseRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.confirmPurchase()
    }
}
