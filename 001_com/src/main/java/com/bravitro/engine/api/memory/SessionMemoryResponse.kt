package com.bravitro.engine.api.memory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response for session memory.
 *
 * @property sessionId The session identifier.
 * @property off       The session's `off` state.
 * @property deleted   Deleted count; defaults to 0 when absent.
 */
@Serializable
data class SessionMemoryResponse(
    @SerialName("session_id") val sessionId: String,
    val off: Boolean,
    val deleted: Int = 0,
)
