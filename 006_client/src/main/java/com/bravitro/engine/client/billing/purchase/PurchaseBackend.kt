package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse

/**
 * The server side of a purchase: the signed-in token and the billing, entitlement and budget
 * calls. [PurchaseCoordinator] sends them to the daemon.
 */
interface PurchaseBackend {
    fun getAccessToken(): String?

    fun isSessionStale(expectedUserId: String?): Boolean

    /** The signed-in account's id, or null while signed out. */
    fun signedInAccountId(): String?

    suspend fun awaitAccessToken(timeoutMs: Long): String?

    suspend fun fetchCatalog(): BillingCatalogResponse

    suspend fun startCheckout(productId: String, restore: Boolean): BillingCheckoutResponse

    suspend fun fetchEntitlements(): EntitlementRefreshResponse

    suspend fun fetchBudgetStatus(): BudgetStatusResponse

    suspend fun onEntitlementRefreshed(refresh: EntitlementRefreshResponse, userId: String)
}
