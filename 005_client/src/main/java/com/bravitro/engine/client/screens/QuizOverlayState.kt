/*
 * Holds one quiz phase as an immutable snapshot: its questions, the selections made so far keyed
 * by question id, and an optional language tag. isComplete is recomputed from questions and
 * selections on every read.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.quiz.QuizQuestionDto

@Immutable
data class QuizOverlayState(
    val phaseId: String,
    val questions: List<QuizQuestionDto>,
    val selections: Map<String, String> = emptyMap(),
    val languageTag: String? = null,
) {
    /**
     * True when no required question lacks a non-blank selection, so an empty question list counts
     * as complete.
     */
    val isComplete: Boolean
        get() = questions.none { question ->
            isMissingAnswer(question, selections)
        }

    companion object {
        /**
         * Always starts with no selections, so any required question makes the new state
         * incomplete.
         */
        fun create(
            phaseId: String,
            questions: List<QuizQuestionDto>,
            languageTag: String? = null,
        ): QuizOverlayState =
            QuizOverlayState(
                phaseId = phaseId,
                questions = questions,
                selections = emptyMap(),
                languageTag = languageTag,
            )
    }
}
