package com.bravitro.engine.api.profile

import kotlinx.serialization.Serializable

/**
 * AI consent payload.
 *
 * * [given]: whether the user gave consent.
 * * [version]: the version the user consented under, `null` when unknown.
 * * [source]: where the consent came from.
 */
@Serializable
data class AiConsentClaim(
    val given: Boolean,
    val version: String? = null,
    val source: String,
) {
    /**
     * Empty, yet gives extension functions a receiver callable as AiConsentClaim.name().
     */
    companion object
}
