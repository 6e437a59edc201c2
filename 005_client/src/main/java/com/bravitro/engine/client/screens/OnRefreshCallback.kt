package com.bravitro.engine.client.screens

/**
 * Forwards to the host's onRetry on each invoke.
 */
internal class OnRefreshCallback(private val receiver: ArtifactDetailHost) : () -> Unit {
    override fun invoke() {
        receiver.onRetry()
    }
}
