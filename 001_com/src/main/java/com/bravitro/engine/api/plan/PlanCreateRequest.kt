package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for creating a plan. Only title is required when decoding; any missing key takes
 * its default, so kind falls back to REGULAR.
 */
@Serializable
data class PlanCreateRequest(
    /** Project this plan belongs to. Optional; null when there is none. */
    @SerialName("project_id") val projectId: String? = null,
    val title: String,
    val branch: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("project_dir") val projectDir: String? = null,
    /** When true, create the plan even if its title duplicates an existing one. */
    @SerialName("allow_duplicate") val allowDuplicate: Boolean = false,
    /** Stable identity of the calling device. Omit when the caller has none. */
    @SerialName("device_id") val deviceId: String? = null,
    val kind: ProjectKind = ProjectKind.REGULAR,
)
