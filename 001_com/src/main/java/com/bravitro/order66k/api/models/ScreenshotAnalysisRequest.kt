package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

// --- Screenshot Analysis ---

@Serializable
data class ScreenshotAnalysisRequest(
    val image: String? = null,
    val directive: String = "default",
    val context: String? = null,
    val audioTranscript: String? = null,
    val interviewSettings: InterviewSettingsNetwork? = null,
    val streaming: Boolean = false,
    val images: List<String> = emptyList()
)
