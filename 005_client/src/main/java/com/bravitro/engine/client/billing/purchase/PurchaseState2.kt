package com.bravitro.engine.client.billing.purchase

/** One state of a purchase in progress. */
sealed interface PurchaseState2 {
    /** Checkout opened in the browser at [url]. */
    data class InBrowser(val url: String) : PurchaseState2

    /** The purchase was cancelled. */
    data object Cancelled : PurchaseState2

    /** Neither success nor failure: the payment is still being decided. */
    data object Pending : PurchaseState2

    /** The purchase would not complete. [kind] tells why. */
    data class Failed(
        val message: String,
        val kind: FailureReason = FailureReason.DECLINED,
    ) : PurchaseState2

    /**
     * Unlike Failed and InBrowser, this state carries no data.
     */
    data object Completed : PurchaseState2
}
