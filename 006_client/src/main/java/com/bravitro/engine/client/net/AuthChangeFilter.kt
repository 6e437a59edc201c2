package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState

/**
 * The comparison is exact string inequality, so case or whitespace differences count as a change.
 */
internal class AuthChangeFilter(private val expected: String) {
    // True only for a signed-in state whose value is present and differs from the expected one.
    operator fun invoke(authState: AuthState): Boolean =
        (authState as? AuthState.SignedIn)?.jwt?.let { it != expected } ?: false
}
