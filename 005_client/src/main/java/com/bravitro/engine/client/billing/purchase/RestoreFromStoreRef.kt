package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.restoreFromStore and returns its
 * outcome.
 */
internal class RestoreFromStoreRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.restoreFromStore()
    }
}
