package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.Serializable

/**
 * Image URL with detail level for OpenAI API.
 *
 * @property url Image URL
 * @property detail Image detail level, "high" by default
 */
@Serializable
data class OpenAIImageUrl(
    val url: String,
    val detail: String = "high"
)
