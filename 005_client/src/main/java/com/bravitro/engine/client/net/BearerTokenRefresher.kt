package com.bravitro.engine.client.net

import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.RefreshTokensParams

/**
 * Asks the store for a fresh token, passing the old access token, and
 * returns the bearer tokens of the resulting auth state, or null when
 * there are none.
 */
internal class BearerTokenRefresher(private val store: AccountStateStore) {
    suspend fun execute(params: RefreshTokensParams): BearerTokens? {
        // Tokens are reread from the store only after fetchToken completes; a null old token is
        // passed through as null.
        store.fetchToken(params.oldTokens?.accessToken)
        val refreshedState = store.getAuthState()?.value
        return refreshedState?.toBearerTokens()
    }
}
