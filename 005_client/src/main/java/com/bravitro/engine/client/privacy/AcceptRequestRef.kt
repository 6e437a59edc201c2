package com.bravitro.engine.client.privacy

/** Typed accept action bound to an [AiPermissionGate]. */
internal class AcceptRequestRef(
    private val receiver: AiPermissionGate,
) : () -> Unit {
    /**
     * Delegates straight to accept; the instance can be handed around as a plain no-argument
     * callback.
     */
    override fun invoke() {
        receiver.accept()
    }
}
