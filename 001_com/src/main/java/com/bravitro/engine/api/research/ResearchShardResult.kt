package com.bravitro.engine.api.research

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One shard's outcome of a research task.
 * Each shard covers a specific focus area and may produce its own XML.
 */
@Serializable
data class ResearchShardResult(
    @SerialName("shard_number")
    val shardNumber: Int,
    @SerialName("focus_area")
    val focusArea: String,
    val success: Boolean = true,
    val xml: String? = null,
    val error: String? = null,
)
