/*
 * Wraps the keyboard controller, back callback, flag, step count, question list, step and
 * submission state, and a retry box into a no-argument function object, so the back behaviour can
 * go anywhere a () -> Unit is accepted.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlin.jvm.internal.Ref

/** Compile-time references captured for the back path. */
internal class BackAction(
    private val keyboard: SoftwareKeyboardController?,
    private val onBack: () -> Unit,
    private val flag: Boolean,
    private val totalSteps: Int,
    private val questions: List<QuizQuestionDto>,
    private val currentStep: MutableIntState,
    private val retry: Ref.ObjectRef<() -> Unit>,
    private val isSubmitting: MutableState<Boolean>,
    private val attempts: MutableIntState,
) : () -> Unit {
    /**
     * Each call forwards the stored values unchanged, in constructor order, to back; state holders
     * are read at call time.
     */
    override fun invoke() = back(keyboard, onBack, flag, totalSteps, questions, currentStep, retry, isSubmitting, attempts)
}
