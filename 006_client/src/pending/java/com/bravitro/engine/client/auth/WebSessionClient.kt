package com.bravitro.engine.client.auth

import com.bravitro.engine.api.auth.WebSessionGrant
import kotlinx.coroutines.delay
import kotlin.time.Clock
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant

private class SessionExpiryWatcher(
    private val grant: WebSessionGrant,
    private val client: WebSessionClient
) {

    suspend fun run() {
        // Refresh ahead of expiry by the client's margin, but wait at least five seconds.
        val remaining = (Instant.fromEpochSeconds(grant.expiresAtEpochSeconds) - Clock.System.now()) - WebSessionClient.settings.refreshMargin
        delay(remaining.coerceAtLeast(5.seconds))
        // Skips the refresh when the client's grant no longer equals this one after the wait, so
        // an outdated watcher does nothing.
        if (client.currentGrant == grant) client.refreshWithTimeout()
    }

}
