/*
 * Serializable reply holding a deleted flag and the session and checkpoint ids, mapped from
 * snake_case JSON keys.
 */
package com.bravitro.engine.api.holdstore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HoldStoreAckResponse(
    val deleted: Boolean,
    @SerialName("session_id") val sessionId: String,
    @SerialName("checkpoint_id") val checkpointId: String,
)
