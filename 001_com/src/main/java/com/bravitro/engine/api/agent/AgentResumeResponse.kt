/*
 * Serializable status payload whose currentPhase travels as current_phase in JSON.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentResumeResponse(
    val status: String = "resumed",
    val suspended: Boolean = false,
    @SerialName("current_phase") val currentPhase: String? = null
)
