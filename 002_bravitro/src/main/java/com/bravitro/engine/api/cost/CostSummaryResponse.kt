package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Spend roll-up: the total in USD, spend by phase and by model, and the number of calls.
 */
@Serializable
public data class CostSummaryResponse(
    @SerialName("total_usd") public val totalUsd: Double,
    @SerialName("by_phase") public val byPhase: Map<String, Double>,
    @SerialName("by_model") public val byModel: Map<String, Double>,
    @SerialName("call_count") public val callCount: Int,
)
