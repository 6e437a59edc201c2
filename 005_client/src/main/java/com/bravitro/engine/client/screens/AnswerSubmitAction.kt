/*
 * Exposes the controller's answer submission as a callback that passes the whole answers map to
 * onAnswerQuestionSubmit.
 */
package com.bravitro.engine.client.screens

internal class AnswerSubmitAction(private val controller: WorkflowController) : (Map<String, String>) -> Unit {
    fun submitAnswers(answers: Map<String, String>) {
        controller.onAnswerQuestionSubmit(answers)
    }

    override fun invoke(answers: Map<String, String>) {
        submitAnswers(answers)
    }
}
