/*
 * Serializable list of plan events plus a count; absent fields decode as an empty list and zero.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class PlanEventsListResponse(
    val events: List<PlanEventDto> = emptyList(),
    val count: Int = 0,
)
