/*
 * Schedules one refresh for a given signed-in state. It subtracts a five-minute lead from the
 * remaining token lifetime, sleeps for that long, and then calls the manager's refresh until the
 * refresh succeeds or is refused.
 */
package com.bravitro.engine.client.auth

import kotlin.time.Clock
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.delay

/**
 * Refreshes a signed-in session shortly before its token expires.
 */
internal class ProactiveRefreshLoop(
    private val owner: AuthManager,
) {
    /**
     * Does nothing unless [state] is signed in with a known, finite expiry.
     * Otherwise waits until [RefreshLeadTime] before the expiry and refreshes;
     * a refused or successful refresh ends the loop, while an unavailable
     * backend is retried with a doubling delay capped at
     * [UnknownExpiryRetryCeiling].
     */
    suspend fun runWith(state: AuthState) {
        if (state !is AuthState.SignedIn) return
        val expiresAt = state.expiresAt ?: return
        if (expiresAt == Instant.DISTANT_FUTURE) return // no expiry at all

        // Example: a token that expires 60 minutes from now gives a 55-minute wait. A token that
        // expires in 3 minutes gives minus 2 minutes, so the refresh runs at once.
        val delayFromNow = (expiresAt - Clock.System.now()) - RefreshLeadTime
        owner.logger.d("proactive refresh scheduled in $delayFromNow (token expires at $expiresAt)")
        if (delayFromNow.isPositive()) delay(delayFromNow)
        owner.logger.i("proactive refresh: token expires at $expiresAt — refreshing now")

        // The backoff lives only in this call, so each new state starts again from the floor.
        var retry = UnknownExpiryRetryFloor
        while (true) {
            when (owner.refreshSession()) {
                SessionRefreshResult.REFRESHED, SessionRefreshResult.REFUSED -> return
                SessionRefreshResult.UNAVAILABLE -> {
                    delay(retry)
                    // Retry waits go 5, 10, 20, 40, 80 and 160 seconds, then stay at 300 seconds.
                    retry = minOf(retry * 2, UnknownExpiryRetryCeiling)
                }
            }
        }
    }

    private companion object {
        /** How early to refresh before the access token expires. */
        val RefreshLeadTime = 5.minutes

        /** Retry delay while the refresh cannot reach the backend; doubles per
         * failure up to the ceiling. */
        val UnknownExpiryRetryFloor = 5.seconds
        val UnknownExpiryRetryCeiling = 5.minutes
    }
}
