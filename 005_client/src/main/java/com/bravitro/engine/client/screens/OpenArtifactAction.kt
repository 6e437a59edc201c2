/*
 * Exposes the controller's onOpenArtifact as a callback that takes an artifact id string and
 * passes it on unchanged.
 */
package com.bravitro.engine.client.screens

internal class OpenArtifactAction(private val controller: WorkflowController) : (String) -> Unit {
    fun openArtifact(artifactId: String) {
        controller.onOpenArtifact(artifactId)
    }

    override fun invoke(artifactId: String) {
        openArtifact(artifactId)
    }
}
