package com.bravitro.engine.api.workflow

import com.bravitro.engine.api.quiz.QuizQuestionDto

/**
 * Pure mapping from a [QuizQuestionDto] onto a workflow-shaped
 * [WorkflowPendingQuestionDto].
 */
fun toPendingQuestionDto(dto: QuizQuestionDto): WorkflowPendingQuestionDto =
    WorkflowPendingQuestionDto(
        dto.id,
        dto.text,
        dto.options.map { it.label },
        dto.defaultAnswer,
        dto.quizId,
        dto,
    )
