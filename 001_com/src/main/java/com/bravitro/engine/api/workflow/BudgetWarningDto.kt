/*
 * Serializable warning pairing a high USD cost estimate with the remaining USD budget and
 * suggestion strings.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both amounts use snake_case JSON keys.
 */
@Serializable
data class BudgetWarningDto(
    val kind: String,
    @SerialName("estimate_high_usd") val estimateHighUsd: Double,
    @SerialName("remaining_usd") val remainingUsd: Double,
    val suggestions: List<String>
)
