/*
 * Holds one plan event for kotlinx serialization, mapping snake_case JSON keys to camelCase
 * properties.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only planId and eventType have no default, so decoding fails without them; other missing fields
 * fall back to id 0, empty metadata and syncedFrom "cloud".
 */
@Serializable
data class PlanEventDto(
    val id: Long = 0L,
    @SerialName("plan_id") val planId: String,
    @SerialName("event_type") val eventType: String,
    @SerialName("task_id") val taskId: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    val metadata: Map<String, String> = emptyMap(),
    @SerialName("synced_from") val syncedFrom: String = "cloud",
    @SerialName("client_timestamp") val clientTimestamp: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
