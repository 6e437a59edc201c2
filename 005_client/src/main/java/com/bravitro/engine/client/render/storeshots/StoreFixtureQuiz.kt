package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.core.state.WorkflowPhase
import kotlinx.serialization.Serializable

/**
 * Questions and a selection map for the quiz fixture.
 *
 * [phaseId] is the phase the quiz opens onto; [selections] holds the chosen answers.
 */
@Serializable
data class StoreFixtureQuiz(
    val phaseId: String = WorkflowPhase.Clarifying.name,
    val questions: List<QuizQuestionDto>,
    val selections: Map<String, String> = emptyMap(),
) {
    /**
     * The empty companion exists so extension functions elsewhere in this module can be called as
     * StoreFixtureQuiz.name(); removing it breaks those call sites.
     */
    internal companion object
}
