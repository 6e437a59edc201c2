/*
 * Serializable payload pairing a status string with the pending questions, which serialize under
 * the snake-case key pending_questions.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SuspendedWithQuestionsResponse(
    val status: String,
    @SerialName("pending_questions") val pendingQuestions: List<WorkflowPendingQuestionDto>,
)
