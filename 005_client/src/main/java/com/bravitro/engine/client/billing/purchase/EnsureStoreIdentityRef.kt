package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.ensureStoreIdentity and returns its
 * outcome.
 */
internal class EnsureStoreIdentityRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.ensureStoreIdentity()
    }
}
