/*
 * Serializable model of one choice in a non-streaming chat response.
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OpenAINonStreamingChoice(
    val index: Int = 0,
    val message: OpenAINonStreamingMessage? = null,
    @SerialName("finish_reason")
    val finishReason: String? = null
) {
    companion object
}
