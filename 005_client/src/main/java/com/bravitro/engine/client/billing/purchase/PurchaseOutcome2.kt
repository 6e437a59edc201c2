package com.bravitro.engine.client.billing.purchase

/**
 * The final result of a purchase: that it is over, or why it failed. [Failed] carries a
 * [FailureReason] so the caller can pick a fitting recovery.
 */
sealed interface PurchaseOutcome2 {
    /**
     * Done only says the purchase is over and carries no detail.
     */
    data object Done : PurchaseOutcome2
    /**
     * The default reason here is GENERAL, while PurchaseState2.Failed defaults to DECLINED.
     */
    data class Failed(val message: String, val kind: FailureReason = FailureReason.GENERAL) : PurchaseOutcome2
}
