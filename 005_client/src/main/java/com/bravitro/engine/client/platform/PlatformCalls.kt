package com.bravitro.engine.client.platform

/** Hands [value] and [isArray] to [RunActivityTracker]; [channel] and [method] are not used. */
fun forwardToHandler(channel: String, method: String, isArray: Boolean, value: Any) {
    // Channel and method are dropped; only the value and the array flag reach the tracker.
    RunActivityTracker.setRunActive(
        value, isArray
    )
}
