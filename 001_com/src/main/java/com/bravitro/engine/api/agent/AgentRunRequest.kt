/*
 * Serializable request carrying a prompt, plus an optional session and turn limit.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When session_id or max_turns is left out of the JSON, it decodes as null.
 */
@Serializable
data class AgentRunRequest(
    val prompt: String,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("max_turns") val maxTurns: Int? = null,
)
