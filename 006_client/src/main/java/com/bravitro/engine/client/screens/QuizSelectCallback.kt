/*
 * Passes a quiz id and the selected option, unchanged, to the controller's quiz handler.
 */
package com.bravitro.engine.client.screens

private class QuizSelectCallback(private val host: WorkflowController) : (String, String) -> Unit {
  override fun invoke(quizId: String, option: String) {
    host.onQuizSelect(quizId, option)
  }
}
