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
}
