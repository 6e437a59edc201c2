/*
 * Reads the client's current auth state on every request and turns it into bearer tokens, logging
 * whether one was attached.
 */
package com.bravitro.engine.client.net

import io.ktor.client.plugins.auth.providers.BearerTokens

/** Supplies the bearer tokens for outgoing requests; none while the custom engine is in use. */
internal class LoadBearerTokensLambda(private val client: AccountStateStore) : suspend () -> BearerTokens? {
        override suspend fun invoke(): BearerTokens? {
            if (client.isCustomEngine) return null
            // A missing auth state, a missing value or any state other than signed-in all end up
            // null here.
            val tokens = client.getAuthState()?.value?.toBearerTokens()
            if (tokens == null) {
                client.log.d { "auth: no bearer token — unauthenticated request" }
            } else {
                client.log.d { "auth: bearer attached" }
            }
            return tokens
        }
    }
