/*
 * Holds the reply to session creation: the id plus creation and expiry times, as required strings
 * under snake_case JSON keys.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SessionCreateResponse(
    @SerialName("session_id") public val sessionId: String,
    @SerialName("created_at") public val createdAt: String,
    @SerialName("expires_at") public val expiresAt: String,
)
