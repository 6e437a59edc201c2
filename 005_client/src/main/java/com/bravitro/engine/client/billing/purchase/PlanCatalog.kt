package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList

/**
 * The plans for the screen to render, plus which one is recommended.
 */
@Immutable
data class PlanCatalog(
    val plans: ImmutableList<Plan>,
    val recommendedProductId: String?,
) {
    /** The recommended plan's product id if it is in [plans], else the first plan's. */
    val defaultProductId: String get() = (find(recommendedProductId) ?: plans.first()).productId

    /**
     * A null id never matches, since productId is non-null. defaultProductId then falls back to
     * plans.first(), which throws on an empty list.
     */
    fun find(productId: String?): Plan? = plans.firstOrNull { it.productId == productId }

    override fun toString(): String = "Offer(plans=$plans, recommendedProductId=$recommendedProductId)"
}

/**
 * The subscription plan [state] is about to renew: the selected plan, while plans are chosen or after a purchase over
 * them failed, when it has a billing period (a top-up has none). Null on the other states.
 */
fun renewingPlan(state: PurchaseState): Plan? = when (state) {
    is PurchaseState.Choosing -> state.offer.find(state.selectedProductId)
    is PurchaseState.Failed -> state.offer?.find(state.productId)
    else -> null
}?.takeIf { it.plan.period.isNotEmpty() }
