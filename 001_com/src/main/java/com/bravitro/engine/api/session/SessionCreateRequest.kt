/*
 * Models the JSON body for creating a session; each field is optional and stays null when its key
 * is absent.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An id may arrive as sessionId or session_id; each fills its own property, and nothing here
 * merges the two.
 */
@Serializable
public data class SessionCreateRequest(
    public val sessionId: String? = null,
    @SerialName("session_id") public val legacySessionId: String? = null,
    public val idempotencyKey: String? = null,
    @SerialName("working_directory") public val workingDirectory: String? = null,
)
