/*
 * Holds one founding-member record decoded with kotlinx.serialization. Its snake_case JSON keys
 * map to camelCase properties, and only under_review may be absent, in which case it defaults to
 * false.
 */
package com.bravitro.engine.api.founding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoundingMember(
    val place: Int,
    val tier: Int,
    @SerialName("extra_usage_percent") val extraUsagePercent: Int,
    val standing: Boolean,
    @SerialName("under_review") val underReview: Boolean = false,
    @SerialName("extra_usage_active") val extraUsageActive: Boolean,
    @SerialName("member_since_epoch_ms") val memberSinceEpochMs: Long,
)
