/*
 * Serializable key: a required session id plus an optional operation id, as snake_case JSON
 * fields.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MediaGenerationLookup(
    @SerialName("session_id") val sessionId: String,
    @SerialName("operation_id") val operationId: String? = null,
)
