/*
 * Turns the take-back path into a (QuizUndo) -> Unit, so callers supply only the undo record. The
 * questions, answer callback, answer and text state, lock, pending undo, retry box and step
 * counters all come from construction.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlin.jvm.internal.Ref

/** Compile-time references captured for the take-back path. */
internal class TakeBackAction(
    private val questions: List<QuizQuestionDto>,
    private val onAnswer: (String, String) -> Unit,
    private val answers: MutableState<Map<String, String>>,
    private val texts: MutableState<List<String>>,
    private val isLocked: MutableState<Boolean>,
    private val pending: MutableState<QuizUndo>,
    private val retry: Ref.ObjectRef<() -> Unit>,
    private val currentStep: MutableIntState,
    private val isSubmitting: MutableState<Boolean>,
    private val attempts: MutableIntState,
) : (QuizUndo) -> Unit {
    /**
     * The undo argument goes last, after the ten stored values, matching the parameter order that
     * takeBack declares.
     */
    override fun invoke(undo: QuizUndo) = takeBack(questions, onAnswer, answers, texts, isLocked, pending, retry, currentStep, isSubmitting, attempts, undo)
}
