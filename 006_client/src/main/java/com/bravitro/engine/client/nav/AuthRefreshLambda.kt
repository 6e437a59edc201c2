/*
 * Suspend lambda whose only effect is a sign-out on the held auth manager; the coroutine scope
 * argument is never used.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.auth.AuthManager
import kotlinx.coroutines.CoroutineScope

/** Signs out through the [auth] manager. */
internal class AuthRefreshLambda(private val auth: AuthManager) : suspend (CoroutineScope) -> Unit {
    suspend fun runSuspend(scope: CoroutineScope) {
        auth.signOut()
    }

    override suspend fun invoke(p1: CoroutineScope) = runSuspend(p1)
}
