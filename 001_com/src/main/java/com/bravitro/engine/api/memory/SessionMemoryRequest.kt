package com.bravitro.engine.api.memory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for session memory.
 *
 * @property sessionId  String identifying the session.
 * @property off        Optional flag; omitted from the payload when `null`.
 */
@Serializable
data class SessionMemoryRequest(
    @SerialName("session_id") val sessionId: String,
    val off: Boolean? = null,
)
