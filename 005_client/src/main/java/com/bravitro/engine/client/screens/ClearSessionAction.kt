/*
 * Wraps the auth manager's sign-out call as a suspend function value that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.CoroutineScope

/** Signs the current session out. */
internal class ClearSessionAction(private val authManager: AuthManager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) { authManager.signOut() }
}
