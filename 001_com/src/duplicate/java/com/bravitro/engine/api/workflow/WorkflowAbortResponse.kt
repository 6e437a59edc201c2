/*
 * Serializable payload of status, session id and phase strings; the session id serializes under
 * the key session_id.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowAbortResponse(
    val status: String,
    @SerialName("session_id") val sessionId: String,
    val phase: String,
)
