package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The billing offer catalog. */
@Serializable
data class BillingCatalogResponse(
    /** Every offered product plan. */
    val plans: List<BillingPlan> = emptyList(),
    /** Whether the offers are available. */
    val available: Boolean = false,
    /** Human-readable message, if any. */
    val message: String? = null,
    /** Machine-readable reason, if any. */
    val reason: String? = null,
    /** Offer state. */
    val status: BillingOfferStatus = BillingOfferStatus.UNAVAILABLE,
    /** Product id recommended for the caller, if any. */
    @SerialName("recommended_product_id") val recommendedProductId: String? = null,
    /** Top-up product, if available. */
    @SerialName("top_up") val topUp: BillingPlan? = null,
    /** The product id backing the caller's active entitlement, if any. */
    @SerialName("current_product_id") val currentProductId: String? = null,
    /** Link for managing the active entitlement, if any. */
    @SerialName("manage_url") val manageUrl: String? = null,
    /** Manager of the active entitlement, if any. */
    val manage: String? = null,
    /** The grant expiry of the active entitlement, if any. */
    @SerialName("granted_until") val grantedUntil: Long? = null,
    /** Daily claim offer, if any. */
    @SerialName("daily_claim") val dailyClaim: DailyClaimOffer? = null,
)
