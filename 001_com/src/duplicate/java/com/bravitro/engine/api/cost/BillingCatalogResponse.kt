/*
 * Holds a billing catalog payload read or written with kotlinx.serialization, carrying plans, an
 * optional top-up plan, availability with message and reason, status, and product and management
 * identifiers.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes, falling back to an empty
 * plan list, false availability, UNAVAILABLE status and nulls; SerialName maps the snake_case
 * keys.
 */
@Serializable
data class BillingCatalogResponse(
    val plans: List<BillingPlan> = emptyList(),
    val available: Boolean = false,
    val message: String? = null,
    val reason: String? = null,
    val status: BillingOfferStatus = BillingOfferStatus.UNAVAILABLE,
    @SerialName("recommended_product_id") val recommendedProductId: String? = null,
    @SerialName("top_up") val topUp: BillingPlan? = null,
    @SerialName("current_product_id") val currentProductId: String? = null,
    @SerialName("manage_url") val manageUrl: String? = null,
)
