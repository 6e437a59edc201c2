/*
 * Holds the session_id needed for a cost report request; decoding fails if the field is missing.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CostReportRequest(
    @SerialName("session_id")
    val sessionId: String,
) {
    companion object
}
