/*
 * Routes an artifact id to the controller's open-artifact handler, like the others.
 */
package com.bravitro.engine.client.screens

private class OpenArtifactCallbackTwo(private val host: WorkflowController) : (String) -> Unit {
  override fun invoke(artifactId: String) {
    host.onOpenArtifact(artifactId)
  }
}
