/*
 * Holds a serializable onboarding request; every field defaults to null, so any may be absent, and
 * snake_case JSON keys map to camelCase properties.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectOnboardRequest(
    @SerialName("project_dir") val projectDir: String? = null,
    val prompt: String? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("shard_count") val shardCount: Int? = null,
)
