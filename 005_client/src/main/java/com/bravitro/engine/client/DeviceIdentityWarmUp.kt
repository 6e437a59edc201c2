/*
 * Calls DeviceIdentity.publicKeyEncoded and discards its result; any failure other than
 * cancellation is printed by class name rather than thrown.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.DeviceIdentity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException

internal class DeviceIdentityWarmUp : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            DeviceIdentity.publicKeyEncoded()
        } catch (e: Throwable) {
            // Rethrown so cancelling the scope still stops this coroutine.
            if (e is CancellationException) throw e
            println("[device-identity] warm-up failed: ${e::class.simpleName}")
        }
    }
}
