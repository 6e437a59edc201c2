package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of a create-session request.
 *
 * @property sessionId Identifier of the created session.
 * @property sseUrl URL of the session's event stream.
 */
@Serializable
data class CreateSessionResponse(
    @SerialName("session_id") val sessionId: String,
    @SerialName("sse_url") val sseUrl: String,
)
