/*
 * Holds an immutable snapshot of one quiz phase: its questions, the answers chosen so far keyed by
 * string, and an optional language tag, from which a completion flag is derived.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.quiz.QuizQuestionDto

/** UI state of the quiz overlay panel. */
@Immutable
public data class QuizOverlayState(
    public val phaseId: String,
    public val questions: List<QuizQuestionDto>,
    public val selections: Map<String, String> = emptyMap(),
    public val languageTag: String? = null,
) {
    /**
     * Recomputed on each read; an empty question list counts as complete, because none finds
     * nothing missing.
     */
    public val isComplete: Boolean
        get() = questions.none { isMissingAnswer(it, selections) }
    public companion object {
        /**
         * Starts a phase with no selections recorded.
         */
        public fun create(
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
