package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One model's summed spend.
 *
 * The optional fields default when absent, so rows without them decode unchanged.
 *
 * @property modelId model slug.
 * @property provider provider name.
 * @property costUsd spend in USD.
 * @property inputTokens input tokens.
 * @property outputTokens output tokens.
 * @property imputed true when the cost was imputed.
 * @property estimated true when the cost is an estimate; false when absent.
 * @property cachedInputTokens cached input tokens read; 0 when absent.
 * @property cacheWriteInputTokens cache write input tokens; 0 when absent.
 * @property cacheHitRatio cache hit ratio; 0.0 when absent.
 * @property providerReportedCalls provider-reported calls folded into [costUsd]; 0 when absent.
 */
@Serializable
data class ModelCostDto(
    @SerialName("model_id") val modelId: String,
    val provider: String,
    @SerialName("cost_usd") val costUsd: Double,
    @SerialName("input_tokens") val inputTokens: Long,
    @SerialName("output_tokens") val outputTokens: Long,
    val imputed: Boolean,
    // Estimation flag (absent -> false).
    val estimated: Boolean = false,
    @SerialName("cached_input_tokens") val cachedInputTokens: Long = 0,
    // Cache write input tokens (absent -> 0).
    @SerialName("cache_write_input_tokens") val cacheWriteInputTokens: Long = 0,
    // Cache hit ratio (absent -> 0.0).
    @SerialName("cache_hit_ratio") val cacheHitRatio: Double = 0.0,
    // Provider-reported calls folded into [costUsd] (absent -> 0).
    @SerialName("provider_reported_calls") val providerReportedCalls: Int = 0,
)
