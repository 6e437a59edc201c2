/*
 * Request body setting one plan task's status; keys serialize in snake_case, and session id
 * defaults to null when absent.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanTaskSetStatusRequest(
    @SerialName("plan_id") val planId: String,
    @SerialName("task_id") val taskId: String,
    val status: String,
    @SerialName("session_id") val sessionId: String? = null,
)
