package com.bravitro.engine.client.screens

import com.bravitro.engine.client.billing.purchase.PurchaseActions
import com.bravitro.engine.client.billing.purchase.PurchaseChannel
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Fixed-state PurchaseActions: every callback does nothing, a purchase never succeeds and nothing
 * ever reads as purchased.
 */
class PurchaseStateStub internal constructor() : PurchaseActions {
    /**
     * Holds a single WithdrawalConsent value that no method here ever changes.
     */
    private val purchaseState = MutableStateFlow(
        WithdrawalConsent("Kvinta"),
    )
    override val purchaseStateFlow = purchaseState
    override val checkoutMethod: PurchaseChannel = PurchaseChannel.WEB_CHECKOUT
    override fun onRestore() = Unit
    override fun onPurchaseStarted() = Unit
    /**
     * Always reports FAILED without starting any checkout, whatever checkoutMethod says.
     */
    override suspend fun startPurchase(): PurchaseResult = PurchaseResult.FAILED
    override fun onPurchaseSucceeded() = Unit
    override fun onPurchaseCancelled() = Unit
    override fun onDismiss() = Unit
    override fun setLoading(loading: Boolean) = Unit
    override fun onErrorMessage(message: String) = Unit
    override fun isPurchased(): Boolean = false
}
