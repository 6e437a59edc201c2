package com.bravitro.engine.client.net

import io.ktor.client.plugins.auth.providers.BearerTokens

/**
 * Returns the current bearer token from auth state, for the
 * `BearerAuthProvider.loadTokens` lambda. Returns null when there is
 * no token yet (unauthenticated request).
 */
internal class BearerTokenLoader(private val store: AccountStateStore) {
    suspend fun execute(): BearerTokens? {
        val authState = store.getAuthState()?.value
        // A missing auth state and any state other than Authenticated both end as null tokens.
        val authTokens = authState?.toBearerTokens()
        if (authTokens != null) {
            store.log.d { "auth: bearer attached" }
            store.activeSession = authTokens
        } else {
            store.log.d { "auth: no bearer token — unauthenticated request" }
        }
        return authTokens
    }
}
