package com.bravitro.engine.api.cost

import kotlinx.serialization.Serializable

/**
 * Response body for a billing checkout: an optional `url` to open, and an
 * optional `message` and `reason`.
 */
@Serializable
data class BillingCheckoutResponse(
    val url: String? = null,
    val message: String? = null,
    val reason: String? = null,
)
