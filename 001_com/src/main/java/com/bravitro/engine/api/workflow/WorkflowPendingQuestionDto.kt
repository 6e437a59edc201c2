package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pending question waiting for an answer from the caller.
 */
@Serializable
data class WorkflowPendingQuestionDto(
    val id: String,
    val question: String,
    val options: List<String> = emptyList(),
    @SerialName("default_answer") val defaultAnswer: String? = null,
    /**
     * Optional quiz identifier.
     */
    @SerialName("quiz_id") val quizId: String? = null,
    /**
     * Optional [QuizQuestionDto] with the details of the question.
     */
    @SerialName("question_details") val questionDetails: QuizQuestionDto? = null,
)
