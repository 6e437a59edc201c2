package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PaywallViewModel.confirmApproval and returns its
 * outcome.
 */
internal class ConfirmApprovalRef(private val receiver: PaywallViewModel) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.confirmApproval()
    }
}
