package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.launch

/**
 * The account store's session callback: the daemon refused the bearer or a fresh token is
 * wanted, so [authManager] refreshes the session in its own scope (a refused refresh signs out).
 */
internal class ClientAuthCallback(
    private val authManager: AuthManager,
) : () -> Unit {
    override fun invoke() {
        authManager.scope.launch { authManager.refreshSession() }
    }
}
