/*
 * Serializable request carrying one session id, sent under the snake_case JSON key session_id.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowStatusRequest(
    @SerialName("session_id")
    val sessionId: String
)
