/*
 * Serializable reply carrying a signed URL, its expiry in epoch seconds as a Long, and the session
 * and checkpoint ids, mapped from snake_case JSON keys.
 */
package com.bravitro.engine.api.holdstore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HoldStoreDownloadResponse(
    @SerialName("signed_url") val signedUrl: String,
    @SerialName("expires_at_epoch_seconds") val expiresAtEpochSeconds: Long,
    @SerialName("session_id") val sessionId: String,
    @SerialName("checkpoint_id") val checkpointId: String,
)
