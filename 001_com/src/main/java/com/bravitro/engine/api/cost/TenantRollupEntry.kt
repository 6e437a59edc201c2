package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Total cost summarized by operator. */
@Serializable
public data class TenantRollupEntry(
    @SerialName("operator_id") val operatorId: String,
    @SerialName("total_cost_usd") val totalCostUsd: Double,
)
