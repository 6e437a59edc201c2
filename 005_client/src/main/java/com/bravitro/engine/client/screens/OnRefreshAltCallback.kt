package com.bravitro.engine.client.screens

/**
 * Forwards to the same onRetry as OnRefreshCallback. The two behave identically.
 */
internal class OnRefreshAltCallback(private val receiver: ArtifactDetailHost) : () -> Unit {
    override fun invoke() {
        receiver.onRetry()
    }
}
