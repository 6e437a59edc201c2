package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.chooseProduct and returns its outcome.
 */
internal class ChooseProductRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.chooseProduct()
    }
}
