/*
 * Forwards a question id and its chosen answer, unchanged, to the controller's selection handler.
 */
package com.bravitro.engine.client.screens

private class AnswerSelectCallback(private val host: WorkflowController) : (String, String) -> Unit {
  override fun invoke(questionId: String, answer: String) {
    host.onAnswerQuestionSelect(questionId, answer)
  }
}
