package com.bravitro.engine.client.screens

/**
 * Passes the chosen source unchanged to the host's onSourceChange.
 */
internal class OnSelectSourceReference(private val receiver: ArtifactDetailHost) : (ArtifactSource) -> Unit {
    override fun invoke(source: ArtifactSource) {
        receiver.onSourceChange(source)
    }
}
