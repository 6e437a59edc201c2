/*
 * Exposes the controller's answer selection as a two-string callback, passing key and value to
 * onAnswerQuestionSelect unchanged.
 */
package com.bravitro.engine.client.screens

internal class AnswerSelectAction(private val controller: WorkflowController) : (String, String) -> Unit {
    fun selectAnswer(key: String, value: String) {
        controller.onAnswerQuestionSelect(key, value)
    }

    override fun invoke(key: String, value: String) {
        selectAnswer(key, value)
    }
}
