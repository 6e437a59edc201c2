package com.bravitro.engine.client.platform

/**
 * Forwards a published message to [ActivityRunTracker]; [detail] is not passed on.
 */

fun forwardMessage(tag: String, detail: String, silently: Boolean, message: Any) {
    // The tracker takes message before silently, unlike this function's parameter order.
    ActivityRunTracker.track(tag, message, silently)
}
