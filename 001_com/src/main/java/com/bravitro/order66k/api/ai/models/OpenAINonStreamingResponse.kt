package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.Serializable

/** A whole (non-streamed) chat completion response. */
@Serializable
data class OpenAINonStreamingResponse(
    val choices: List<OpenAINonStreamingChoice> = emptyList(),
)
