package com.bravitro.engine.api.research

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of a research query: the output text, how long it took and an
 * optional error message.
 */
@Serializable
data class ResearchQueryResponse(
    val success: Boolean = true,
    val output: String = "",
    @SerialName("duration_ms")
    val durationMs: Long = 0L,
    val error: String? = null,
)
