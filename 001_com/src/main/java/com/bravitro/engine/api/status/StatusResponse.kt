/*
 * Holds a status payload read with kotlinx.serialization, covering session, plan, daemon,
 * workflow, debug, gateway, skill and healer-log details; every field is nullable and defaults to
 * null, so any key missing from the input decodes as null.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StatusResponse(
    val version: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    val mode: String? = null,
    @SerialName("current_task") val currentTask: String? = null,
    @SerialName("current_plan") val currentPlan: String? = null,
    @SerialName("active_suspensions") val activeSuspensions: Int? = null,
    @SerialName("daemon_running") val daemonRunning: Boolean? = null,
    @SerialName("plan_tier") val planTier: String? = null,
    @SerialName("next_tasks") val nextTasks: List<String>? = null,
    val workflow: WorkflowStatus? = null,
    val debug: DebugStatus? = null,
    val gateway: GatewayStatus? = null,
    val skills: List<SkillHealthDto>? = null,
    val healerLog: List<HealerLogDto>? = null,
    val flavor: String? = null
)
