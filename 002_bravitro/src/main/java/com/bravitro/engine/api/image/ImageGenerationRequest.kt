package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for an image generation.
 */
@Serializable
data class ImageGenerationRequest(
    @SerialName("session_id")
    val sessionId: String,
    @SerialName("operation_id")
    val operationId: String,
    val prompt: String,
    val references: List<String> = emptyList(),
    val size: String = "1.5K",
    @SerialName("output_format")
    val outputFormat: String = "png",
    val background: String = "opaque",
    @SerialName("optimize_prompt_mode")
    val optimizePromptMode: String = "standard",
    val quality: ImageQuality = ImageQuality.EXTREME,
    @SerialName("requested_text")
    val requestedText: String? = null,
    val enhanced: Boolean = false,
    val approval: String? = null,
    @SerialName("edits_attached")
    val editsAttached: Boolean? = null,
    val series: ImageSeriesFrame? = null,
    val condensed: Boolean = false,
    val toned: Boolean = false,
    @SerialName("enhanced_withheld")
    val enhancedWithheld: Boolean = false,
    @Serializable(with = PictureReferenceListSerializer::class)
    val roles: List<PictureReferenceRole> = emptyList(),
    @SerialName("roles_not_followed")
    val rolesNotFollowed: Boolean = false,
) {
    /**
     * The text to show for this request: [requestedText] when it is not blank,
     * [prompt] otherwise.
     */
    val shownText: String get() = requestedText?.takeIf { it.isNotBlank() } ?: prompt
}
