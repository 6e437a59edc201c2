package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState

/**
 * Suspend predicate: true for authenticated or signed-out states.
 */
private class SignedInCheckAltLambda {
    /**
     * Returns false for any AuthState other than Authenticated or SignedOut.
     */
    suspend fun isActiveState(state: AuthState): Boolean =
        state is AuthState.SignedIn || state is AuthState.Anonymous
}
