package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.strings.StringResolver

/** Immutable quiz question bundled with its callback. */
@Immutable
class QuizQuestionState(
    val question: QuizQuestionDto,
    val uiState: StringResolver,
    val onSubmit: () -> Unit,
)
