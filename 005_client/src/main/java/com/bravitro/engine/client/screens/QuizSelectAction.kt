/*
 * Exposes the controller's onQuizSelect as a two-string callback, passing key and value through
 * unchanged.
 */
package com.bravitro.engine.client.screens

internal class QuizSelectAction(private val controller: WorkflowController) : (String, String) -> Unit {
    fun selectQuiz(key: String, value: String) {
        controller.onQuizSelect(key, value)
    }

    override fun invoke(key: String, value: String) {
        selectQuiz(key, value)
    }
}
