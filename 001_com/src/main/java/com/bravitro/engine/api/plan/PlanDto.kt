/*
 * Carries one plan's data as JSON, mapping the snake_case keys of that JSON onto the Kotlin
 * properties through SerialName.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only id, projectId and title are required; every other property falls back to its
 * default, so status reads DRAFT and the counts and progress read zero when absent, with no range
 * check on progressPct.
 */
@Serializable
data class PlanDto(
    val id: String,
    @SerialName("project_id") val projectId: String,
    val title: String,
    val status: String = "DRAFT",
    val branch: String? = null,
    @SerialName("repo_url") val repoUrl: String? = null,
    @SerialName("device_id") val deviceId: String? = null,
    @SerialName("progress_pct") val progressPct: Int = 0,
    @SerialName("current_task") val currentTask: String? = null,
    @SerialName("task_count") val taskCount: Int = 0,
    @SerialName("completed_task_count") val completedTaskCount: Int = 0,
    @SerialName("last_activity_at") val lastActivityAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    // When absent, deserializes to ProjectKind.REGULAR.
    @SerialName("project_kind") val projectKind: ProjectKind = ProjectKind.REGULAR,
)
