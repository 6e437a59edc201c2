/*
 * Serializable request that names one session, serialized under the key session_id.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckContinueRequest(
    @SerialName("session_id") val sessionId: String,
)
