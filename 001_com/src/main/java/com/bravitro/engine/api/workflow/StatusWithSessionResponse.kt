/*
 * Pairs a status with a session id, serialized by kotlinx.serialization, with the id under the
 * serial name session_id.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StatusWithSessionResponse(
    val status: String,
    @SerialName("session_id") val sessionId: String
)
