/*
 * Holds a workspace mirror's status, decoded from JSON whose keys are snake_case.
 */
package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing mirror_required decodes as true and a missing files_expired as false.
 */
@Serializable
data class MirrorStatusResponse(
    @SerialName("mirror_state") val mirrorState: String,
    @SerialName("workspace_root") val workspaceRoot: String?,
    @SerialName("last_updated") val lastUpdated: Long?,
    @SerialName("mirror_required") val mirrorRequired: Boolean = true,
    @SerialName("files_expired") val filesExpired: Boolean = false
)
