package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A project as the daemon returns it. */
@Serializable
data class ProjectDto(
    val id: String,
    val kind: ProjectKind = ProjectKind.REGULAR,
    /** The device the project belongs to; null when it has none. */
    @SerialName("device_id") val deviceId: String? = null,
)
