/*
 * Hands a whole map of string answers, unchanged, to the controller's submit handler.
 */
package com.bravitro.engine.client.screens

private class AnswerSubmitCallback(private val host: WorkflowController) : (Map<String, String>) -> Unit {
  override fun invoke(answers: Map<String, String>) {
    host.onAnswerQuestionSubmit(answers)
  }
}
