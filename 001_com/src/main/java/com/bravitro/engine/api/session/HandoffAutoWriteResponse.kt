/*
 * Serializable response pairing a session id, sent as "session_id", with a path string.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HandoffAutoWriteResponse(
    @SerialName("session_id") val sessionId: String,
    val path: String,
) {
    companion object
}
