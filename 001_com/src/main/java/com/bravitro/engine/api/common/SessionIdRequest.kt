/*
 * Wraps one session identifier, serialized under the key session_id.
 */
package com.bravitro.engine.api.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The generated serializer writes the snake_case key, not the Kotlin property name.
 */
@Serializable
data class SessionIdRequest(
    @SerialName("session_id") val sessionId: String,
)
