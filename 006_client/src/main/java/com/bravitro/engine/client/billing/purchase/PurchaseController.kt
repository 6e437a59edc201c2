package com.bravitro.engine.client.billing.purchase

import kotlinx.coroutines.flow.StateFlow

/**
 * The controller for a purchase flow.
 */
interface PurchaseController {
    /** The current screen state. */
    val state: StateFlow<WithdrawalConsent?>
    val content: StorePurchaseType
    fun open()
    fun retry()

    /** Checks the current entitlement. */
    suspend fun checkEntitlement(): EntitlementState2
    fun close()
    fun isBusy(): Boolean
    fun setLoading(isLoading: Boolean)

    /**
     * Buys the plan with the given product ID.
     */
    fun purchase(productId: String)

    /**
     * Restores purchases already made on this platform account.
     */
    fun restorePurchases()

    /**
     * Dismisses the offer.
     */
    fun dismiss()

    // The paywall's actions (SubscriptionPaywall). A controller with no purchase journey behind it
    // (the stand-ins, the review boards) shows it loading and does nothing.

    /** The purchase journey the paywall's status line reads. */
    val status: PurchaseState get() = PurchaseState.Loading()

    /** Picks the plan [productId] on the offer. */
    fun select(productId: String) {}

    /** Checks out the picked plan. */
    fun buy() {}

    fun restore() = restorePurchases()

    /** Checks again on a purchase that waits (a checkout, a top-up, an approval). */
    fun recover() = retry()

    /** Buys the top-up on offer. */
    fun topUp() {}

    /** Opens the checkout page of the running purchase again. */
    fun reopenCheckout() {}

    /** Records the buyer's consent to the immediate supply (the withdrawal waiver). */
    fun consentToImmediateSupply(given: Boolean) {}

    /** Opens the subscription's management to change the plan. */
    suspend fun changePlan(): ManageOutcome = ManageOutcome.Failed("", PurchaseIssue.NOT_SOLD_HERE)

    suspend fun refreshEntitlements() {
        checkEntitlement()
    }

    /** Clears the outcome of a plan change. */
    suspend fun dismissOutcome() {}
}
