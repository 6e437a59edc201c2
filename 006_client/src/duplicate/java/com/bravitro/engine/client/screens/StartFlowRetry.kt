/*
 * Holds the same twelve values as StartFlow and calls start the same way, but as its own function
 * object for a second caller of the start path. Each caller can therefore hold an independent
 * instance.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlin.jvm.internal.Ref

/** Compile-time references captured for a second use of the start path. */
internal class StartFlowRetry(
    private val questions: List<QuizQuestionDto>,
    private val answers: MutableState<Map<String, String>>,
    private val composer: QuizComposerLink?,
    private val text: MutableState<String>,
    private val retry: Ref.ObjectRef<() -> Unit>,
    private val currentStep: MutableIntState,
    private val isSubmitting: MutableState<Boolean>,
    private val attempts: MutableIntState,
    private val keyboard: SoftwareKeyboardController?,
    private val onSubmit: (Map<String, String>) -> Unit,
    private val isLocked: MutableState<Boolean>,
    private val pending: MutableState<QuizUndo>,
) : () -> Unit {
    /**
     * The argument order here must match StartFlow and the signature of start, so any parameter
     * added to start has to be added to both classes.
     */
    override fun invoke() = start(questions, answers, composer, text, retry, currentStep, isSubmitting, attempts, keyboard, onSubmit, isLocked, pending)
}
