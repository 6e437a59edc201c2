package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingPlan

/**
 * Where this build sells: the catalog, the checkout, restore and the subscription's management.
 * [PurchaseFlow] is the web checkout.
 */
interface PurchaseGateway {
    val store: StorePurchaseType

    val isStoreAvailable: Boolean

    fun canOpen(url: String): Boolean

    suspend fun loadCatalog(): BillingCatalogResponse

    suspend fun formatPrices(plans: List<BillingPlan>): Map<String, String>

    suspend fun checkEligibility(productId: String): Boolean

    /** Binds the store to the signed-in account [appUserId] before a charge; true once it is bound. */
    suspend fun logIn(appUserId: String): Boolean

    suspend fun startCheckout(plan: BillingPlan, preferBrowser: Boolean): PurchaseStatus

    suspend fun restore(): ManageOutcome

    suspend fun resolveEntitlement(): EntitlementState2
}
