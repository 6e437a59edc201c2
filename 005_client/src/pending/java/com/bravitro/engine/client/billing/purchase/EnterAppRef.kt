package com.bravitro.engine.client.billing.purchase

/**
 * Suspending function object that forwards to PurchaseFlow.enterApp and returns its outcome.
 */
internal class EnterAppRef(private val receiver: PurchaseFlow) : suspend () -> PurchaseOutcome {
    override suspend fun invoke(): PurchaseOutcome {
        return receiver.enterApp()
    }
}
