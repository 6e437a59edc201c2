/*
 * Marker type for message content, always encoded and decoded through OpenAIContentSerializer.
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.Serializable

@Serializable(with = OpenAIContentSerializer::class)
sealed interface OpenAIContent
