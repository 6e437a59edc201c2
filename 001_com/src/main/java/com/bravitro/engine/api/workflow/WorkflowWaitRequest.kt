/*
 * Serializable request pairing a session id with a timeout in milliseconds, sent under snake_case
 * JSON keys.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowWaitRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("timeout_ms") val timeoutMs: Long,
)
