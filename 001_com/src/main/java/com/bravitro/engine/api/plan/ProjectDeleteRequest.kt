/*
 * Serializable delete request that pairs a proof with the target project id, keyed project_id.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProjectDeleteRequest(
    @SerialName("project_id") val projectId: String,
    val proof: DestructiveActionProof,
)
