/*
 * Carries the response for a session resumed from a hold, mapping snake_case JSON keys to
 * properties; status stays a plain string.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResumableFromHoldResponse(
    val status: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("workflow_state") val workflowState: String,
    @SerialName("handoff_reason") val handoffReason: String,
)
