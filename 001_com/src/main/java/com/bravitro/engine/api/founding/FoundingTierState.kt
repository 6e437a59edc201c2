/*
 * Serializable value for one founding tier: its place range, size and extra usage percent, with
 * optional issued, left and closed fields.
 */
package com.bravitro.engine.api.founding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last three fields default to null, so decoding still succeeds when their keys are missing.
 */
@Serializable
data class FoundingTierState(
    val tier: Int,
    @SerialName("first_place") val firstPlace: Int,
    @SerialName("last_place") val lastPlace: Int,
    val size: Int,
    @SerialName("extra_usage_percent") val extraUsagePercent: Int,
    val issued: Int? = null,
    val left: Int? = null,
    val closed: Boolean? = null,
)
