package com.bravitro.engine.api.image

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request for an image interpretation. Only [sessionId] and [prompt] are
 * required; every other field falls back to its default when absent.
 */
@Serializable
data class ImageInterpretRequest(
    @SerialName("session_id") val sessionId: String,
    val prompt: String,
    val references: List<String> = emptyList(),
    val answers: Map<String, String>? = null,
    val questions: List<QuizQuestionDto> = emptyList(),
    val modifiers: WorkflowModifiers? = null,
    @SerialName("previous_prompt") val previousPrompt: String? = null,
    @SerialName("edits_attached") val editsAttached: Boolean? = null,
)
