/*
 * Serializable payload carrying one session id under the JSON key session_id.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentCancelRequest(
    @SerialName("session_id") val sessionId: String
)
