package com.bravitro.engine.client.screens

import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Fixed-state PurchaseController: every callback does nothing, a purchase never succeeds and nothing
 * ever reads as purchased.
 */
class PurchaseStateStub internal constructor() : PurchaseController {
    /**
     * Holds a single WithdrawalConsent value that no method here ever changes.
     */
    private val purchaseState = MutableStateFlow<WithdrawalConsent?>(
        WithdrawalConsent("Kvinta"),
    )
    override val state: StateFlow<WithdrawalConsent?> = purchaseState
    override val content: StorePurchaseType = StorePurchaseType.BROWSER
    override fun restorePurchases() = Unit
    override fun open() = Unit
    /**
     * Always reports Failed without starting any checkout, whatever content says.
     */
    override suspend fun checkEntitlement(): EntitlementState2 = EntitlementState2.Failed
    override fun retry() = Unit
    override fun close() = Unit
    override fun dismiss() = Unit
    override fun setLoading(isLoading: Boolean) = Unit
    override fun purchase(productId: String) = Unit
    override fun isBusy(): Boolean = false
}
