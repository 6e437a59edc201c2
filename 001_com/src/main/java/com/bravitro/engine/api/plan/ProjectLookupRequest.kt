package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Parameters for looking up a project; every field is optional. */
@Serializable
data class ProjectLookupRequest(
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("repo_url") val repoUrl: String? = null,
    @SerialName("user_id") val userId: String? = null,
    val kind: ProjectKind? = null,
    @SerialName("legacy_project_ids") val legacyProjectIds: List<String> = emptyList(),
)
