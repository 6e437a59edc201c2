/*
 * Decodes an acceptance reply: a status string plus the JSON session_id key read into sessionId.
 */
package com.bravitro.engine.api.implement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ImplementationAcceptedResponse(
    val status: String,
    @SerialName("session_id") val sessionId: String,
)
