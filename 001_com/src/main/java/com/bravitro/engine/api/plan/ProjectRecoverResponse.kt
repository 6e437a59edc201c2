package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response envelope for recovering a project.
 */
@Serializable
public data class ProjectRecoverResponse(
    public val project: ProjectDto? = null,
    @SerialName("active_plans")
    public val activePlans: List<PlanDto> = emptyList(),
    @SerialName("total_plans")
    public val totalPlans: Int = 0,
    @SerialName("suggested_action")
    public val suggestedAction: String = "start",
)
