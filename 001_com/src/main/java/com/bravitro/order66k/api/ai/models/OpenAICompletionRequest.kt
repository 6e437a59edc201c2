/*
 * JSON body for a chat completion request: model, messages, token limit and optional tuning
 * fields.
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * stream defaults to true unless a caller passes false.
 */
@Serializable
data class OpenAICompletionRequest(
    val model: String,
    val messages: List<OpenAIMessage>,
    @SerialName("max_tokens") val maxCompletionTokens: Int,
    val stream: Boolean = true,
    val temperature: Double? = null,
    @SerialName("reasoning_effort") val reasoningEffort: String? = null,
    val stop: String? = null,
)
