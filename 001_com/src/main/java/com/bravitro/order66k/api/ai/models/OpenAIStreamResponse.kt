package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One streamed chat completion chunk. */
@Serializable
data class OpenAIStreamResponse(
    val choices: List<Choice> = emptyList(),
) {
    @Serializable
    data class Choice(val delta: Delta? = null)

    /** The text added by this chunk: answer content or reasoning. */
    @Serializable
    data class Delta(
        val content: String? = null,
        @SerialName("reasoning_content") val reasoningContent: String? = null,
    )
}
