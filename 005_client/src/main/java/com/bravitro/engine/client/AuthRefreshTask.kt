/*
 * Suspendable task that, when invoked with a scope, expires the session through the auth manager,
 * passing true.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.CoroutineScope

internal class AuthRefreshTask(
    private val authManager: AuthManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        authManager.expireSession(true)
    }
}
