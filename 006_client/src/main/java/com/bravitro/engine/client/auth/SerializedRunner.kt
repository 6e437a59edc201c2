/*
 * Funnels device-key calls through one mutex on the platform dispatcher, so public-key export and
 * signing never run at the same time.
 */
package com.bravitro.engine.client.auth

import com.bravitro.engine.client.platform.defaultDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Runs [DeviceIdentity] operations one at a time on the platform dispatcher. */
internal object SerializedRunner {
    // Serializes DeviceIdentity access.
    private val lock = Mutex()

    suspend fun loadKey(): String = runLocked { DeviceIdentity.publicKeyEncoded() }

    /** Signature over [payload] made by [DeviceIdentity]. */
    suspend fun loadKeyFor(payload: ByteArray): String = runLocked { DeviceIdentity.sign(payload) }

    /** Runs [block] on the platform dispatcher while holding [lock]. */
    private suspend fun <T> runLocked(block: suspend () -> T): T = withContext(defaultDispatcher) {
        // Mutex is not reentrant: a block that called loadKey or loadKeyFor again would suspend
        // forever waiting on itself.
        lock.withLock { block() }
    }
}
