/*
 * Holds the quiz's questions, shared mutable states, keyboard controller and submit callback, so
 * they can be passed around as a single () -> Unit. Each call forwards them unchanged to start.
 * The states are MutableState objects held by reference, so any change start makes to answers,
 * indexes, the flag, review mode or history is seen by every composable that reads them.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.bravitro.engine.api.quiz.QuizQuestionDto

internal class QuizStartFunction(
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
