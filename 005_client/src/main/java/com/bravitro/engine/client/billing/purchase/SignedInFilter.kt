package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.auth.AuthState

/**
 * Auth-state predicate used by the purchase flow.
 */
internal class SignedInFilter {
    /** True only when [authState] is authenticated. */
    suspend fun check(authState: AuthState): Boolean = authState is AuthState.SignedIn
}
