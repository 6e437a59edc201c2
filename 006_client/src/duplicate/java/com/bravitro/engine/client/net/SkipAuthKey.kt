/*
 * Holds shared request attribute keys, the set of read-only HTTP methods, and the mapping from
 * auth state to the bearer tokens that the load and refresh lambdas return. A signed-in state maps
 * to tokens carrying its stableFlags value with an always empty refresh token; any other state
 * maps to null, which those lambdas treat as no bearer.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.http.HttpMethod
import io.ktor.util.AttributeKey

/** Request attribute naming the owner of a storage request. */
val StorageRequestOwnerKey = AttributeKey<String>("storageRequestOwner")

private const val KEPT_ACCOUNT_FOLDERS_KEY = "kept_account_folders"
private const val MAX_KEPT_ACCOUNT_FOLDERS = 64
private const val TIMEOUT_MS = 15000L
private const val CONSENT_WITHDRAWN = "consent-withdrawn"
private const val ONE_HOUR_SECONDS = 3600L

/** Request attribute marking a web-session request that was already retried. */
val SkipAuthKey = io.ktor.util.AttributeKey<Unit>("WebSessionRetried")

/** Safe (read-only) HTTP methods. */
val SafeHttpMethods: Set<HttpMethod> = setOf(HttpMethod.Get, HttpMethod.Head, HttpMethod.Options)

/** Bearer tokens for a signed-in state, null for any other state. */
internal fun AuthState.toBearerTokens(): BearerTokens? = when (this) {
    is AuthState.SignedIn -> BearerTokens(accessToken = stableFlags, refreshToken = "")
    else -> null
}
