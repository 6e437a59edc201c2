package com.bravitro.engine.api.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One account suspension.
 */
@Serializable
public data class AccountSuspensionDto(
    val id: String,
    val kind: String,
    val reason: String,
    @SerialName("created_by") val createdBy: String,
    @SerialName("created_at_epoch_ms") val createdAtEpochMs: Long,
    @SerialName("expires_at_epoch_ms") val expiresAtEpochMs: Long? = null,
    val automatic: Boolean,
    @SerialName("in_force") val inForce: Boolean,
)
