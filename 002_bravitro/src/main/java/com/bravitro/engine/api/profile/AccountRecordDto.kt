package com.bravitro.engine.api.profile

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Account record as exchanged in serialized form: enhancement state, age
 * state and AI consent state. Every field is optional and has a default.
 */
@Serializable
data class AccountRecordDto(
    // Enhancement state.
    val enhanced: Boolean? = null,
    @SerialName("enhanced_at") val enhancedAt: String? = null,
    @SerialName("enhanced_source") val enhancedSource: String? = null,

    // Age attestation.
    @SerialName("age_confirmed_at") val ageConfirmedAt: String? = null,
    @SerialName("age_threshold") val ageThreshold: Int? = null,
    @SerialName("age_region") val ageRegion: String? = null,
    @SerialName("age_app_version") val ageAppVersion: String? = null,
    @SerialName("age_source") val ageSource: String? = null,
    @SerialName("age_refused_at") val ageRefusedAt: String? = null,
    @SerialName("age_locked") val ageLocked: Boolean = false,

    // AI consent.
    @SerialName("ai_consent_version") val aiConsentVersion: String? = null,
    @SerialName("ai_consent_at") val aiConsentAt: String? = null,
    @SerialName("ai_consent_source") val aiConsentSource: String? = null,
    @SerialName("ai_consent_withdrawn_at") val aiConsentWithdrawnAt: String? = null,
    /** Whether AI consent has been withdrawn. Defaults to `false`. */
    @SerialName("ai_consent_withdrawn") val aiConsentWithdrawn: Boolean = false,
)
