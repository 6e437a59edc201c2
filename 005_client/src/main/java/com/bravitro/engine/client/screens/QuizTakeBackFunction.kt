/*
 * Turns takeBack into a (QuizUndo) -> Unit, so an undo record can be applied from a callback. Each
 * call passes takeBack, in this fixed order, the questions, the change callback and the shared
 * answers, flagged-list, flag, history, index, review and last-index states, followed by the given
 * undo.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.bravitro.engine.api.quiz.QuizQuestionDto

internal class QuizTakeBackFunction(
    private val questions: List<QuizQuestionDto>,
    private val onChange: (String, String) -> Unit,
    private val answers: MutableState<Map<String, String>>,
    private val flagged: MutableState<List<String>>,
    private val flag: MutableState<Boolean>,
    private val history: MutableState<QuizUndo?>,
    private val currentIndex: MutableIntState,
    private val reviewing: MutableState<Boolean>,
    private val lastIndex: MutableIntState,
) : (QuizUndo) -> Unit {
    override fun invoke(undo: QuizUndo) {
        takeBack(
            questions,
            onChange,
            answers,
            flagged,
            flag,
            history,
            currentIndex,
            reviewing,
            lastIndex,
            undo,
        )
    }
}
