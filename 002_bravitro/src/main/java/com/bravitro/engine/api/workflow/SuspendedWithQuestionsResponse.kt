package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response for a suspended task.
 *
 * @property status The status of the task.
 * @property pendingQuestions A list of questions that require answers to proceed.
 */
@Serializable
data class SuspendedWithQuestionsResponse(
    val status: String,
    @SerialName("pending_questions")
    val pendingQuestions: List<WorkflowPendingQuestionDto>,
) {
    /**
     * Empty companion exists so extension functions can be declared on the type itself, from other
     * files.
     */
    companion object
}
