package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for reading a debug checkpoint of a session. Every field is optional
 * and left out of the encoded form when null.
 */
@Serializable
data class DebugCheckpointReadRequest(
    @SerialName("session_id") val sessionId: String? = null,
    val phase: String? = null,
    val raw: String? = null,
)
