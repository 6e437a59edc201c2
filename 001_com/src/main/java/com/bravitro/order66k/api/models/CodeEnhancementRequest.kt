/*
 * Holds a task description and current solution, with optional settings, as a
 * kotlinx.serialization payload.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * When decoding, missing fields take their defaults, so only taskDescription and currentSolution
 * are required.
 */
@Serializable
data class CodeEnhancementRequest(
    val taskDescription: String,
    val currentSolution: String,
    val directive: String = "optimize",
    val context: String? = null,
    val interviewSettings: InterviewSettingsNetwork? = null,
    val language: String? = null,
    val streaming: Boolean = false
)
