/*
 * Does the same forwarding as AnswerSubmitAction: the answers map goes unchanged to
 * onAnswerQuestionSubmit, so either class can serve as the submit callback.
 */
package com.bravitro.engine.client.screens

internal class AnswerSubmitRefAction(private val controller: WorkflowController) : (Map<String, String>) -> Unit {
    fun submitAnswersRef(answers: Map<String, String>) {
        controller.onAnswerQuestionSubmit(answers)
    }

    override fun invoke(answers: Map<String, String>) {
        submitAnswersRef(answers)
    }
}
