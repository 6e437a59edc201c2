/*
 * Task list response; missing tasks or count decode as an empty list and zero.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class PlanTasksListResponse(
    val tasks: List<PlanTaskDto> = emptyList(),
    val count: Int = 0,
)
