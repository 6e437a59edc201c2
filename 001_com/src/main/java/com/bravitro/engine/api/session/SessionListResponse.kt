package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Paginated listing envelope.
 */
@Serializable
data class SessionListResponse(
    val sessions: List<SessionSummary> = emptyList(),
    @SerialName("next_offset") val nextOffset: Int? = null,
)
