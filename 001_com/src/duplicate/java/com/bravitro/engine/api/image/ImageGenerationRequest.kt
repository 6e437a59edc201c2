/*
 * Models an image generation request for serialization, mapping multi-word fields to snake_case
 * keys and defaulting every option except session, operation and prompt.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ImageGenerationRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("operation_id") val operationId: String,
    val prompt: String,
    val references: List<String> = emptyList(),
    val size: String = "1.5K",
    @SerialName("output_format") val outputFormat: String = "png",
    val background: String = "opaque",
    @SerialName("optimize_prompt_mode") val optimizePromptMode: String = "standard",
    val quality: ImageQuality = ImageQuality.EXTREME,
    @SerialName("requested_text") val requestedText: String? = null,
    val enhanced: Boolean = false,
    val approval: String? = null,
    @SerialName("edits_attached") val editsAttached: Boolean? = null,
) {
    /**
     * Uses prompt when requestedText is null, empty or whitespace, so "  " yields prompt; as a
     * getter without a backing field it is not serialized.
     */
    val shownText: String get() = requestedText?.takeIf { it.isNotBlank() } ?: prompt
}
