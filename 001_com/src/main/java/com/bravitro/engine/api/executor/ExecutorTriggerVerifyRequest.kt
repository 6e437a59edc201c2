/*
 * Serializable request carrying a session id, read and written under the JSON key "session_id";
 * tasks fall back to an empty list when the field is omitted.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutorTriggerVerifyRequest(
    @SerialName("session_id") val sessionId: String,
    val tasks: List<String> = emptyList()
)
