/*
 * Carries an optional session id; a missing session_id key decodes as null.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CostSummaryRequest(
    @SerialName("session_id") val sessionId: String? = null,
)
