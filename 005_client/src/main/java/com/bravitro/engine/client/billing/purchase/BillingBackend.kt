/*
 * Declares the server calls the purchase flow needs: reading the catalog and budget status,
 * starting a checkout, refreshing entitlements and applying them to an account, plus fetching a
 * token.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.api.cost.EntitlementRefreshResponse

/**
 * The server calls the purchase flow depends on.
 */
interface BillingBackend {
    /**
     * Nullable, so callers must handle the case where no account is known.
     */
    val accountId: String?

    fun hasPlan(productId: String?): Boolean

    /**
     * The timeout is given in milliseconds.
     */
    suspend fun requestToken(timeoutMs: Long): String

    suspend fun fetchCatalog(): BillingCatalogResponse

    suspend fun startCheckout(productId: String, isUpgrade: Boolean): BillingCheckoutResponse

    /**
     * This is the only fetch here whose result may be null, so callers must handle a missing
     * response.
     */
    suspend fun refreshEntitlements(): EntitlementRefreshResponse?

    suspend fun fetchBudgetStatus(): BudgetStatusResponse

    /**
     * Both arguments are non-null, so a caller has to unwrap the refresh result and the account id
     * before calling.
     */
    suspend fun applyEntitlements(response: EntitlementRefreshResponse, accountId: String)
}
