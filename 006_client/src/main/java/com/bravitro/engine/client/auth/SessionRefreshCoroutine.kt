/*
 * Forwards to the manager's refresh call, so that refresh can run as a scope-taking suspend
 * action.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [AuthManager.refreshSession] inside a scoped coroutine lambda.
 */
internal class SessionRefreshCoroutine(
    private val owner: AuthManager,
) {
    suspend fun runWith(scope: CoroutineScope): SessionRefreshResult = owner.refreshSession()
}
