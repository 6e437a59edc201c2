/*
 * Another adapter that sends an artifact id to the controller's open handler.
 */
package com.bravitro.engine.client.screens

private class OpenArtifactCallbackThree(private val host: WorkflowController) : (String) -> Unit {
  override fun invoke(artifactId: String) {
    host.onOpenArtifact(artifactId)
  }
}
