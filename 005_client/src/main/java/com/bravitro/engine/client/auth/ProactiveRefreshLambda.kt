/*
 * Suspend handler for an auth state that, for a signed-in session with a finite expiry, waits
 * until five minutes before expiry and then refreshes. It retries only while the refresh reports
 * UNAVAILABLE, with a doubling backoff capped at five minutes.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.delay
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant

// ── Proactive refresh timer ────────────────────────────────────────────────────

/**
 * Time before token expiry at which the session is refreshed (5 minutes).
 */
private val PROACTIVE_OFFSET: Duration = 5.minutes

/**
 * Upper bound on the retry backoff interval (5 minutes).
 */
private val MAX_RETRY_DELAY: Duration = 5.minutes

internal class ProactiveRefreshLambda(
    private val authClient: AuthManager,
) : suspend (AuthState) -> Unit {
    override suspend fun invoke(state: AuthState) {
        val expiresAt = (state as? AuthState.SignedIn)?.expiresAt ?: return
        if (expiresAt == Instant.DISTANT_FUTURE) return

        // Example: expiry in 12 minutes gives a 7-minute delay; expiry in 3 minutes gives −2
        // minutes, so there is no wait and the refresh runs at once.
        val remaining = expiresAt - Clock.System.now() - PROACTIVE_OFFSET
        authClient.logger.d { "proactive refresh scheduled in $remaining (token expires at $expiresAt)" }
        if (remaining.isPositive()) delay(remaining)

        authClient.logger.i { "proactive refresh: token expires at $expiresAt \u2014 refreshing now" }

        var retryDelay = 5.seconds
        while (true) {
            when (authClient.refreshSession()) {
                SessionRefreshResult.REFRESHED -> return

                // A refused refresh ends the loop without retrying.
                SessionRefreshResult.REFUSED -> return

                SessionRefreshResult.UNAVAILABLE -> {
                    delay(retryDelay)
                    // Delays go 5, 10, 20, 40, 80 and 160 seconds, then stay at 300.
                    retryDelay = (retryDelay * 2).coerceAtMost(MAX_RETRY_DELAY)
                }
            }
        }
    }
}
