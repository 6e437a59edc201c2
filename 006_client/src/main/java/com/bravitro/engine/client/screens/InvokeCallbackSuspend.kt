/*
 * Wraps a callback so a suspend extension on CoroutineScope can fire it with null.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

@JvmInline
value class InvokeCallbackSuspend(
    private val callback: (SpeedAttempt?) -> Unit,
) {
    /** Invokes the callback with null. */
    suspend fun CoroutineScope.runSuspend() {
        callback(null)
    }
}
