/*
 * Holds a decoded session-start reply, mapping snake_case JSON keys onto Kotlin properties.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * sessionId accepts a JSON null, while sessionStarted must be a non-null string.
 */
@Serializable
data class SessionInitResponse(
    val initialized: Boolean,
    @SerialName("session_id") val sessionId: String?,
    @SerialName("session_started") val sessionStarted: String,
)
