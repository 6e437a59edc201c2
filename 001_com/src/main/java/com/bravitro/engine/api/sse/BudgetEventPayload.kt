/*
 * Holds one budget event's figures, mapped by kotlinx.serialization from snake_case JSON keys to
 * camelCase properties.
 */
package com.bravitro.engine.api.sse

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only scope is required; missing amount fields decode as null and missing suggestions as an empty
 * list, so readers must handle partial payloads.
 */
@Serializable
data class BudgetEventPayload(
    val scope: String,
    @SerialName("spent_usd") val spentUsd: Double? = null,
    @SerialName("cap_usd") val capUsd: Double? = null,
    @SerialName("remaining_usd") val remainingUsd: Double? = null,
    @SerialName("estimate_low_usd") val estimateLowUsd: Double? = null,
    @SerialName("estimate_high_usd") val estimateHighUsd: Double? = null,
    val suggestions: List<String> = emptyList(),
)
