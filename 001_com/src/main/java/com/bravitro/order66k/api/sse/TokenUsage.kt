/*
 * Serializable input, output and total token counts, each defaulting to zero.
 */
package com.bravitro.order66k.api.sse

import kotlinx.serialization.Serializable

@Serializable
data class TokenUsage(
    val input: Int = 0,
    val output: Int = 0,
    val total: Int = 0
)
