package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

/**
 * Does nothing when shouldSkip is true; otherwise the callback receives null.
 */
@JvmInline
value class InvokeCallbackUnlessSuspend(
    private val callback: (SpeedAttempt?) -> Unit,
) {
    /** Invokes the callback with null when [shouldSkip] is false. */
    suspend fun CoroutineScope.bypass(shouldSkip: Boolean) {
        if (!shouldSkip) {
            callback(null)
        }
    }
}
