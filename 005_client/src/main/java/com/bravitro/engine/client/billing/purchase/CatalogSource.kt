package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse

/**
 * The slice of the billing client the purchase flow needs: reading the
 * offer.
 */
fun interface CatalogSource {
    /**
     * Same signature as BillingBackend.fetchCatalog, so one object can implement both.
     */
    suspend fun fetchCatalog(): BillingCatalogResponse
}
