package com.bravitro.engine.api.founding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A founding seat record. [underReview] may be omitted on the wire and defaults to false.
 */
@Serializable
public data class FoundingMember(
    public val place: Int,
    public val tier: Int,
    @SerialName("extra_usage_percent") public val extraUsagePercent: Int,
    public val standing: Boolean,
    @SerialName("under_review") public val underReview: Boolean = false,
    @SerialName("extra_usage_active") public val extraUsageActive: Boolean,
    @SerialName("member_since_epoch_ms") public val memberSinceEpochMs: Long,
)
