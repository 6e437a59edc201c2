package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.cost.BillingPlan

/**
 * A billing [plan] together with its display [price].
 */
@Immutable
data class Plan(val plan: BillingPlan, val price: String) {
    /**
     * Computed from plan on each access, so it always equals plan.productId.
     */
    val productId: String get() = plan.productId

    override fun toString(): String = "PricedPlan(plan=$plan, price=$price)"
}
