/*
 * Builds a no-argument function that calls start with the questions and the shared answer, index,
 * flag, review and undo-history states. It also passes the keyboard controller and the submit
 * callback. The arguments match QuizStartFunction's exactly, in the same order, so a restart runs
 * the same routine as the first start.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.bravitro.engine.api.quiz.QuizQuestionDto

internal class QuizRestartFunction(
    private val questions: List<QuizQuestionDto>,
    private val answers: MutableState<Map<String, String>>,
    private val currentIndex: MutableIntState,
    private val flag: MutableState<Boolean>,
    private val lastIndex: MutableIntState,
    private val controller: SoftwareKeyboardController,
    private val onSubmit: (Map<String, String>) -> Unit,
    private val reviewing: MutableState<Boolean>,
    private val history: MutableState<QuizUndo?>,
) : () -> Unit {
    override fun invoke() {
        start(
            questions,
            answers,
            currentIndex,
            flag,
            lastIndex,
            controller,
            onSubmit,
            reviewing,
            history,
        )
    }
}
