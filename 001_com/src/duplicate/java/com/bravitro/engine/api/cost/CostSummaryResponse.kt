package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cost breakdown: total spend in USD, aggregated by phase and by model.
 */
@Serializable
public data class CostSummaryResponse(
    @SerialName("total_usd") public val totalUsd: Double,
    @SerialName("by_phase") public val byPhase: Map<String, Double>,
    @SerialName("by_model") public val byModel: Map<String, Double>,
    @SerialName("call_count") public val callCount: Int,
)
