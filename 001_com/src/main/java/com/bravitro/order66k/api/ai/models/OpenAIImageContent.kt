package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An image part of a message, sent with type "image_url". */
@Serializable
@SerialName("image_url")
data class OpenAIImageContent(
    val type: String = "image_url",
    @SerialName("image_url") val imageUrl: OpenAIImageUrl,
) : OpenAIContent
