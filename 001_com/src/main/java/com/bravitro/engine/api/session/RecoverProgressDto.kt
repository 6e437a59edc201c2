/*
 * Holds serializable progress counts for a plan, carried in RecoverPlanDto's progress field.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class RecoverProgressDto(
    val completed: Int,
    val total: Int,
    val percent: Int,
)
