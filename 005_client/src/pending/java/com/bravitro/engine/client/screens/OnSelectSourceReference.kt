package com.bravitro.engine.client.screens

/**
 * Passes the chosen source unchanged to the host's onSelectSource.
 */
internal class OnSelectSourceReference(private val receiver: ScreenHost) : (ArtifactSource) -> Unit {
    override fun invoke(source: ArtifactSource) {
        receiver.onSelectSource(source)
    }
}
