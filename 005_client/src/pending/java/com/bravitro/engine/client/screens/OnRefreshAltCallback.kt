package com.bravitro.engine.client.screens

/**
 * Forwards to the same onRefresh as OnRefreshCallback. The two behave identically.
 */
internal class OnRefreshAltCallback(private val receiver: ScreenHost) : () -> Unit {
    override fun invoke() {
        receiver.onRefresh()
    }
}
