package com.bravitro.engine.client.net

import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.util.AttributeKey
import com.bravitro.engine.client.auth.AuthState

/**
 * Attribute key for the owner identity a storage request was made under.
 */
internal val storageOwnerKey: AttributeKey<String> =
    AttributeKey<String>("storageRequestOwner")
private const val keptAccountFoldersKey: String = "kept_account_folders"

/**
 * 15_000 ms is 15 seconds.
 */
private const val timeoutMillis: Long = 15_000L

/**
 * 60 * 60 = 3600 seconds, one hour.
 */
private const val cacheTtlSeconds: Long = 60 * 60

/**
 * The session's JWT is sent as the access token, and the refresh token is empty.
 */
internal fun AuthState.toBearerTokens(): BearerTokens? =
    when (this) {
        is AuthState.SignedIn -> BearerTokens(this.jwt, "")
        else -> null
    }
