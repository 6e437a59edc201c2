/*
 * Carries one strike record as an immutable value for kotlinx.serialization, with snake_case JSON
 * keys on two fields.
 */
package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is missing.
 */
@Serializable
data class ContentStrikeDto(
    val id: String,
    val category: String,
    val surface: String,
    val language: String,
    val evasion: Boolean,
    val weight: Int,
    @SerialName("text_hmac") val textHmac: String,
    @SerialName("created_at_epoch_ms") val createdAtEpochMs: Long,
)
