/*
 * Serializable rename request carrying a session id, a new title and an optional expected title,
 * using snake_case JSON keys.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionRenameRequest(
    @SerialName("session_id") val sessionId: String,
    val title: String,
    @SerialName("expected_title") val expectedTitle: String? = null,
) {
    companion object
}
