package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Artifact context passed to the verify route, with its data encoded as Base64.
 */
@Serializable
data class VerifyArtifact(
    val name: String,
    @SerialName("mime_type") val mimeType: String,
    @SerialName("data_base64") val dataBase64: String,
)
