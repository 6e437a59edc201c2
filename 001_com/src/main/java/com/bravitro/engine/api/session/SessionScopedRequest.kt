package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request payload with an optional target session.
 *
 * @property sessionId Session id to target, or null when omitted.
 */
@Serializable
public data class SessionScopedRequest(
    @SerialName("session_id")
    public val sessionId: String? = null,
)
