package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState

/**
 * Detects that the auth state is now authenticated as an owner other than
 * [storedOwner].
 */
internal class TokenChangeDetector(private val storedOwner: String?) {
    /**
     * Unauthenticated states give false; with a null storedOwner, any authenticated user counts as
     * a change.
     */
    suspend fun execute(authState: AuthState): Boolean {
        // True when authenticated under an owner other than the stored one
        return (authState as? AuthState.SignedIn)?.userId.let { (it != null && it != storedOwner) }
    }
}
