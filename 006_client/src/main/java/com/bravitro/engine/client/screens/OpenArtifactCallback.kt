/*
 * Forwards an artifact id string, unchanged, to the controller's open-artifact handler.
 */
package com.bravitro.engine.client.screens

private class OpenArtifactCallback(private val host: WorkflowController) : (String) -> Unit {
  override fun invoke(artifactId: String) {
    host.onOpenArtifact(artifactId)
  }
}
