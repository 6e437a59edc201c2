/*
 * A serializable cost breakdown whose three amounts default to zero when absent.
 */
package com.bravitro.order66k.api.sse

import kotlinx.serialization.Serializable

@Serializable
data class CostInfo(
    val inputCost: Double = 0.0,
    val outputCost: Double = 0.0,
    val totalCost: Double = 0.0
)
