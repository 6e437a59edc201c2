package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-phase cost totals.
 *
 * `meanInputTokens` is the per-call average of input tokens.
 *
 * `inputTokens`, `outputTokens`, `meanInputTokens`, `cachedInputTokens` and
 * `cacheHitRatio` are optional on the wire; when absent they default to zero.
 */
@Serializable
public data class PhaseCostDto(
    val phase: String,
    @SerialName("cost_usd") val costUsd: Double,
    val calls: Int,
    @SerialName("input_tokens") val inputTokens: Long = 0L,
    @SerialName("output_tokens") val outputTokens: Long = 0L,
    @SerialName("mean_input_tokens") val meanInputTokens: Int = 0,
    @SerialName("cached_input_tokens") val cachedInputTokens: Long = 0L,
    @SerialName("cache_hit_ratio") val cacheHitRatio: Double = 0.0,
)
