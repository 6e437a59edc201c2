/*
 * Serializes an optional plan_id and since_id pair, each defaulting to null when absent.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlanEventsGetRequest(
    @SerialName("plan_id") val planId: String? = null,
    @SerialName("since_id") val sinceId: Long? = null,
)
