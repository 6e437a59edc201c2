package com.bravitro.engine.client.screens

/**
 * Forwards the call to the host at invoke time, so the host must outlive this callback.
 */
internal class OnBackReference(private val receiver: ScreenHost) : () -> Unit {
    override fun invoke() {
        receiver.onBack()
    }
}
