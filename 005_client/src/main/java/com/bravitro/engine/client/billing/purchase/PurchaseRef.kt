package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.purchase and returns its outcome.
 */
internal class PurchaseRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.purchase()
    }
}
