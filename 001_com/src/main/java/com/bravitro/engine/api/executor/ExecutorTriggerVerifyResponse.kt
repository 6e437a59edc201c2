/*
 * Serializable response carrying a status, a success flag, output text, a workspace and a session
 * id; the JSON keys "session_id" and "duration_ms" map to the camelCase properties.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutorTriggerVerifyResponse(
    val status: String,
    @SerialName("session_id") val sessionId: String,
    val success: Boolean,
    val output: String,
    @SerialName("duration_ms") val durationMs: Long,
    val workspace: String
)
