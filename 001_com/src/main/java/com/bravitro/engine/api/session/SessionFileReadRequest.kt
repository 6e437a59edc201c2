/*
 * Serializable request naming a session, encoded as "session_id", and a path; both default to null
 * when omitted from JSON.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionFileReadRequest(
    @SerialName("session_id")
    val sessionId: String? = null,
    val path: String? = null
) {
    companion object
}
