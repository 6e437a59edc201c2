/*
 * Publishes one pending Turnstile challenge through a state flow and suspends until that
 * challenge's deferred is completed or failed, or the timeout passes. Each solve call builds a
 * fresh TurnstileToken, exposes it as state, and clears the state again on success, failure or
 * timeout.
 */
package com.bravitro.engine.client.auth

import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs Cloudflare Turnstile challenges. Without a site key there is no
 * challenge: [solve] returns null.
 */
class TurnstileClient(
    private val siteKey: String,
    private val pageUrl: String,
) {
    val isConfigured: Boolean get() = siteKey.isNotBlank()

    private val mutableState = MutableStateFlow<TurnstileToken?>(null)
    val state = mutableState.asStateFlow()

    suspend fun solve(mode: AuthMode): String? {
        if (!isConfigured) return null
        val challenge = TurnstileToken(
            siteKey = siteKey,
            action = mode.label,
            pageUrl = pageUrl,
        )
        mutableState.value = challenge
        try {
            val token = withTimeoutOrNull(TIMEOUT) { challenge.deferred.await() }
                ?: throw TurnstileException("no Turnstile answer within $TIMEOUT")
            // compareAndSet clears the state only while it still holds this challenge, so a newer
            // challenge from an overlapping solve call stays visible.
            mutableState.compareAndSet(challenge, null)
            return token
        } catch (failure: Throwable) {
            mutableState.compareAndSet(challenge, null)
            throw failure
        }
    }

    companion object {
        val TIMEOUT = 3.minutes

        val Empty = TurnstileClient(siteKey = "", pageUrl = "")
    }
}
