package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Configuration for a specific AI model
 */
@Serializable
data class ModelConfig(
    val id: String,
    val provider: ModelProvider,
    val family: ModelFamily,
    val displayName: String,
    val supportsVision: Boolean,
    val supportsStreaming: Boolean = true,
    val supportsReasoningEffort: Boolean = false,
    val supportsVerbosity: Boolean = false,
    val maxTokens: Int,
    val defaultMaxTokens: Int,
    val costPer1MInput: Double,
    val costPer1MOutput: Double,
    val contextWindow: Int,
    val knowledgeCutoff: String,
    val supportsAdaptiveThinking: Boolean = false,
    val supportsTemperature: Boolean = true,
    val endpoint: String? = null,
    val gradientColors: List<String>? = null,
    /** True for the newest model of its line. */
    val latest: Boolean = false,
)
