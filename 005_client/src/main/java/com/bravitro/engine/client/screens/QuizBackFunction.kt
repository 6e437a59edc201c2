/*
 * Bundles everything the quiz back step needs into a no-argument function. That covers the
 * keyboard controller, the dismiss callback, whether the keyboard is shown, a position, the
 * question list and the shared index and flag states. Each call hands all of these to back, in
 * this order, and back holds the logic itself.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

import com.bravitro.engine.api.quiz.QuizQuestionDto

internal class QuizBackFunction(
    private val controller: SoftwareKeyboardController,
    private val onDismiss: () -> Unit,
    private val showKeyboard: Boolean,
    private val position: Int,
    private val questions: List<QuizQuestionDto>,
    private val currentIndex: MutableIntState,
    private val flag: MutableState<Boolean>,
    private val lastIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        back(
            controller,
            onDismiss,
            showKeyboard,
            position,
            questions,
            currentIndex,
            flag,
            lastIndex,
        )
    }
}
