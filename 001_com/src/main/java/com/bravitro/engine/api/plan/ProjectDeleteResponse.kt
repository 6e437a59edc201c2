/*
 * Serializable delete result: a deleted flag plus the project id, keyed project_id.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectDeleteResponse(
    val deleted: Boolean,
    @SerialName("project_id") val projectId: String,
)
