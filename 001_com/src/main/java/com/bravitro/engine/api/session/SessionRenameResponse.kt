/*
 * Serializable reply holding a session id and its title, using snake_case JSON keys.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionRenameResponse(
    @SerialName("session_id") val sessionId: String,
    val title: String,
) {
    companion object
}
