/*
 * Holds one session's cost report for JSON serialization, mapping snake_case keys onto the Kotlin
 * properties.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted phases or models decode as empty lists, while an omitted tenant_rollup decodes as null.
 */
@Serializable
data class CostReportResponse(
    @SerialName("session_id") val sessionId: String,
    @SerialName("total_usd") val totalUsd: Double,
    @SerialName("imputed_usd") val imputedUsd: Double,
    @SerialName("call_count") val callCount: Int,
    val phases: List<PhaseCostDto> = emptyList(),
    val models: List<ModelCostDto> = emptyList(),
    @SerialName("tenant_rollup") val tenantRollup: List<TenantRollupEntry>? = null,
)
