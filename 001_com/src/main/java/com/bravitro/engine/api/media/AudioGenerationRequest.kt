package com.bravitro.engine.api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for audio generation.
 */
@Serializable
data class AudioGenerationRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("operation_id") val operationId: String,
    val kind: AudioKind,
    val text: String,
    val voice: String? = null,
    val lyrics: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int = 90,
    @SerialName("output_format") val outputFormat: String = "mp3",
    val language: String? = null,
    @SerialName("requested_text") val requestedText: String? = null,
) {
    /** [requestedText] when it is not blank, else [text]. */
    val shownText: String get() = requestedText?.takeIf { it.isNotBlank() } ?: text
}
