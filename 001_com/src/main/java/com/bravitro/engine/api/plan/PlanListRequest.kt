/*
 * Serializable request holding an optional projectId, read and written under the project_id key,
 * and a status; missing keys decode to null.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanListRequest(
    @SerialName("project_id") val projectId: String? = null,
    val status: String? = null,
)
