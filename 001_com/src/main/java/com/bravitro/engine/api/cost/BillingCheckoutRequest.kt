package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for starting a billing checkout.
 *
 * @property productId The product to check out.
 */
@Serializable
data class BillingCheckoutRequest(
    @SerialName("product_id")
    val productId: String,
    // Whether the user gave withdrawal consent; defaults to false.
    @SerialName("withdrawal_consent")
    val withdrawalConsent: Boolean = false,
) {
    /**
     * The consent statement version is kept here and is not a field of the request body, so only
     * productId and withdrawalConsent are serialized.
     */
    companion object {
        // Version of the withdrawal consent statement.
        const val WITHDRAWAL_CONSENT_VERSION = "2026-10-21"
    }
}
