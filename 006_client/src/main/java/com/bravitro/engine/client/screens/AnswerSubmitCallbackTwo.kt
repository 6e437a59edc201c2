/*
 * Does the same forwarding as the first answer-submit adapter: the answers map goes unchanged to
 * the controller.
 */
package com.bravitro.engine.client.screens

private class AnswerSubmitCallbackTwo(private val host: WorkflowController) :
    (Map<String, String>) -> Unit {
  override fun invoke(answers: Map<String, String>) {
    host.onAnswerQuestionSubmit(answers)
  }
}
