package com.bravitro.engine.api.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Account record request body.
 *
 * Every field is optional and defaults to `null`. A `null` field is left off the wire unless the
 * encoder is set to encode defaults.
 */
@Serializable
data class AccountRecordRequest(
    val enhanced: Boolean? = null,
    @SerialName("enhanced_source") val enhancedSource: String? = null,
    @SerialName("age_confirmation") val ageConfirmation: AgeConfirmationClaim? = null,
    @SerialName("ai_consent") val aiConsent: AiConsentClaim? = null,
)
