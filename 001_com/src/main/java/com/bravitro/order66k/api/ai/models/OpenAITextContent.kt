/*
 * Text part of a message, whose type field defaults to "text".
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text")
data class OpenAITextContent(
    val type: String = "text",
    val text: String,
) : OpenAIContent
