/*
 * Refreshes the token through the client, then reads the tokens back from the auth state, since
 * the result of the load call is not used here.
 */
package com.bravitro.engine.client.net

import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.RefreshTokensParams

/** Reloads the token, passing the old access token, and returns the bearer tokens
 * of the updated auth state. Returns null while the custom engine is in use. */
internal class RefreshBearerTokensLambda(private val client: AccountStateStore) :
        suspend (RefreshTokensParams) -> BearerTokens? {
        override suspend fun invoke(params: RefreshTokensParams): BearerTokens? {
            if (client.isCustomEngine) return null
            // The reload is awaited before the state is read, so the returned tokens reflect it;
            // absent old tokens pass null.
            client.loadToken(params.oldTokens?.accessToken)
            return client.getAuthState()?.value?.toBearerTokens()
        }
    }
