/*
 * Implements PurchaseController with fixed values and empty actions, so it keeps no state between
 * calls.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.EntitlementState2
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** An inert [PurchaseController] with no billing flow attached: [checkEntitlement]
 * resolves `Opened` without a store round-trip, [state] stays null, the store is
 * always the App Store, and every action is a no-op. */
object InertPurchaseController : PurchaseController {
    /**
     * Typed as Nothing? so the flow can hold no value but null.
     */
    override val state: StateFlow<WithdrawalConsent?> = MutableStateFlow<Nothing?>(null)
    override val content: StorePurchaseType = StorePurchaseType.APP_STORE
    /**
     * A constant true for the object's whole lifetime, with nothing behind it to change it.
     */
    override fun isBusy() = true
    /**
     * Narrowing the return type to Opened means callers that hold this object directly get Opened
     * statically, with no check needed.
     */
    override suspend fun checkEntitlement(): EntitlementState2.Opened = EntitlementState2.Opened
    override fun purchase(productId: String) {}
    override fun restorePurchases() {}
    override fun open() {}
    override fun retry() {}
    override fun dismiss() {}
    override fun close() {}
    override fun setLoading(isLoading: Boolean) {}
}
