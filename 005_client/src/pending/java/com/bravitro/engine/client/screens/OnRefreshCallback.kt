package com.bravitro.engine.client.screens

/**
 * Forwards to the host's onRefresh on each invoke.
 */
internal class OnRefreshCallback(private val receiver: ScreenHost) : () -> Unit {
    override fun invoke() {
        receiver.onRefresh()
    }
}
