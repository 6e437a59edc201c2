/*
 * Pairs a billing plan with its price text.
 */
package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.cost.BillingPlan

@Immutable
data class PricedPlan(
    val plan: BillingPlan,
    val price: String,
) {
    /**
     * A computed getter, so it always matches the wrapped plan.
     */
    val productId: String get() = plan.productId
}
