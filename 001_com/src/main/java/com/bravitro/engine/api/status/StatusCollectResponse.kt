package com.bravitro.engine.api.status

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable status data. Every field is required; multi-word fields use
 * snake_case JSON keys.
 */
@Serializable
data class StatusCollectResponse(
    val version: String,
    val mode: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("current_task") val currentTask: String?,
    @SerialName("current_plan") val currentPlan: String?,
    @SerialName("active_suspensions") val activeSuspensions: Int,
    @SerialName("daemon_running") val daemonRunning: Boolean,
    @SerialName("plan_tier") val planTier: String?,
    @SerialName("next_tasks") val nextTasks: List<String>,
    val flavor: String,
)
