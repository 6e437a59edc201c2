package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.cost.DailyClaimOffer
import kotlinx.collections.immutable.ImmutableList

/**
 * What the buyer is shown: the offered plans, each with its price.
 */
@Immutable
data class Offer(
    val plans: ImmutableList<PricedPlan>,
    val recommendedProductId: String?,
    val dailyClaim: DailyClaimOffer? = null,
    /** The product this offer was requested for, when there was one. */
    val requestedProductId: String? = null,
) {
    /**
     * A null ID or no match gives null, letting selectedProductId fall through to its next choice.
     * On duplicate IDs the first match wins. selectedProductId needs at least one plan, since
     * plans.first() throws on an empty list.
     */
    fun findPlan(productId: String?): PricedPlan? =
        productId?.let { id -> plans.find { it.productId == id } }

    /**
     * The requested plan's product ID, else the recommended plan's, else the first plan's.
     */
    fun selectedProductId(): String =
        (findPlan(requestedProductId) ?: findPlan(recommendedProductId) ?: plans.first()).productId
}
