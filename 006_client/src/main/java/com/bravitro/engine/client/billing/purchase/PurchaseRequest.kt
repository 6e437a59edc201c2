package com.bravitro.engine.client.billing.purchase

/**
 * Where a purchase stands on the 006 paywall; [reduce] folds each [ResolvedRoute] into the next
 * one. [Offer] is what the buyer is shown, a label the product id picked on it.
 */
sealed interface PurchaseRequest {
    data class Loading(val label: String?) : PurchaseRequest

    /** The offer is shown with [label] picked; [code] is the reason the offer was resolved with. */
    data class Builder(val offer: Offer, val label: String?, val code: String? = null) : PurchaseRequest

    data class Selected(val offer: Offer, val label: String) : PurchaseRequest

    data class Searching(val offer: Offer?) : PurchaseRequest

    data class Failed(
        val offer: Offer?,
        val label: String?,
        val code: String? = null,
        val pinned: Boolean = true,
        val flagged: Boolean = false,
    ) : PurchaseRequest

    /** A purchase waiting on the problem or approval [screen] names. */
    data class Pending(
        val screen: ScreenController,
        val offer: Offer?,
        val label: String?,
        val code: String? = null,
        val pinned: Boolean = true,
    ) : PurchaseRequest {
        fun recoveryAction(): PurchaseRecoveryAction = screen.recovery
    }

    data class PurchaseOptions(
        val header: String?,
        val footer: String?,
        val busy: Boolean,
        val message: String?,
        val enabled: Boolean,
        val errorText: String? = null,
        val retry: Boolean = false,
        val screen: ScreenController? = null,
    ) : PurchaseRequest {
        fun isBusy(): Boolean = busy
    }

    data class Idle(val notice: String? = null, val dismissed: Boolean = false) : PurchaseRequest
}

/** What the buyer is told about a purchase that did not go through, and the way back. */
data class ScreenController(val issue: PurchaseIssue, val message: String, val recovery: PurchaseRecoveryAction)
