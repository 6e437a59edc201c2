/*
 * Carries one plan event as a serializable body with snake_case JSON keys.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only plan_id and event_type; the other keys default to null when absent.
 */
@Serializable
data class PlanEventRequest(
    @SerialName("plan_id") val planId: String,
    @SerialName("event_type") val eventType: String,
    @SerialName("task_id") val taskId: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("client_timestamp") val clientTimestamp: String? = null,
)
