/*
 * Serializable list of PlanDto with a separate count; missing keys decode to an empty list and
 * zero.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class PlanListResponse(
    val plans: List<PlanDto> = emptyList(),
    val count: Int = 0,
)
