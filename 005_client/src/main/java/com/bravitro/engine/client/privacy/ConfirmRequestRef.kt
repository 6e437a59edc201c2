package com.bravitro.engine.client.privacy

/** Typed confirm callback for [PictureConsentManager.confirm]. */
internal class ConfirmRequestRef(
    private val receiver: PictureConsentManager,
) : () -> Unit {
    override fun invoke() {
        // Delegates to confirm, which does nothing when no choice is pending.
        receiver.confirm()
    }
}
