/*
 * Carries a screenshot analysis result as a serializable value, where analysis, directive and
 * timestamp are required and every other field defaults to null.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Decoding input that lacks one of the three non-defaulted fields fails, while absent optional
 * fields simply take their null defaults.
 */
@Serializable
data class ScreenshotAnalysisResponse(
    val analysis: String,
    val tasks: List<TaskItem>? = null,
    val directive: String,
    val timestamp: String,
    val confidence: Float? = null,
    val suggestions: List<String>? = null,
    val modelUsed: String? = null,
    val taskDescription: String? = null,
    val contentType: String? = null,
    val format: String? = null,
)
