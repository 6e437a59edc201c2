package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.quiz.QuizQuestionDto

/**
 * The composer wiring passed into a Quiz question.
 *
 * @property draft the prompt text pre-filled into the composer.
 * @property sends the send counter.
 * @property onTarget invoked with a question and a flag.
 * @property onTaken invoked when the user is handed off.
 */
@Immutable
class QuizComposerLink(
    val draft: String,
    val sends: Int,
    val onTarget: (question: QuizQuestionDto, targetActive: Boolean) -> Unit,
    val onTaken: () -> Unit,
)
