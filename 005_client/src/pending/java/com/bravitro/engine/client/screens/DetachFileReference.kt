package com.bravitro.engine.client.screens

/** Bound reference to [ArtifactScreenController.detachFile]. */
internal class DetachFileReference(private val receiver: ArtifactScreenController) : (String) -> Unit {
    override fun invoke(name: String) {
        // Forwards the file name exactly as received.
        receiver.detachFile(name)
    }
}
