/*
 * Serializable request with an optional plan id, serialized as plan_id and null when absent.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanIdRequest(
    @SerialName("plan_id") val planId: String? = null,
)
