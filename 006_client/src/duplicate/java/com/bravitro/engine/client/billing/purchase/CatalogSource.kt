/*
 * A fun interface, so any suspending lambda returning the catalog can implement it.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse

/**
 * Supplies the billing catalog.
 */
fun interface CatalogSource {
    suspend fun catalog(): BillingCatalogResponse
}
