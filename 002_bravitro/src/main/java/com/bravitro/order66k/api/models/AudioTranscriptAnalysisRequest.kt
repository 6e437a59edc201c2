/*
 * Defines a kotlinx-serialized request that pairs a required audio transcript with optional
 * context, settings, screen text, thread and form fields.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Every field except audioTranscript has a default, so constructor calls and decoded input may
 * leave those fields out.
 */
@Serializable
data class AudioTranscriptAnalysisRequest(
    val audioTranscript: String,
    val context: String? = null,
    val interviewSettings: InterviewSettingsNetwork? = null,
    val streaming: Boolean = false,
    val conversation: Boolean = false,
    val screenText: String? = null,
    val previousPoint: String? = null,
    val latestLines: Int? = null,
    val requested: Boolean = false,
    val full: Boolean = false,
    val thread: ConversationThread? = null,
    val form: ProblemAnswerForm? = null
)
