package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.refreshUsage and returns its outcome.
 */
internal class RefreshUsageRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.refreshUsage()
    }
}
