package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.Serializable

/**
 * Message structure for OpenAI API.
 *
 * @property role Message role
 * @property content List of content items
 */
@Serializable
data class OpenAIMessage(
    val role: String,
    val content: List<@Serializable(with = OpenAIContentSerializer::class) OpenAIContent>
)
