/*
 * Carries the outcome of a provider profile swap; previousProfile, persisted and note take default
 * values when not supplied.
 */
package com.bravitro.engine.api.provider

import kotlinx.serialization.Serializable

/**
 * When decoding, properties that have defaults may be missing from the input and then take those
 * defaults.
 */
@Serializable
data class ProviderSwapResponse(
    val status: String,
    val profile: String,
    val default: String,
    val research: String,
    val previousProfile: String? = null,
    val persisted: Boolean = true,
    val note: String = "profile persisted to disk — survives daemon reload",
)
