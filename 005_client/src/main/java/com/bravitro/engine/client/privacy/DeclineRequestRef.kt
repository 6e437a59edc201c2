package com.bravitro.engine.client.privacy

/** Typed decline action bound to an [AiPermissionGate]. */
internal class DeclineRequestRef(
    private val receiver: AiPermissionGate,
) : () -> Unit {
    /**
     * Delegates straight to decline; the instance can be handed around as a plain no-argument
     * callback.
     */
    override fun invoke() {
        receiver.decline()
    }
}
