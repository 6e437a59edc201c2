/*
 * Suspend CoroutineScope lambda that ignores the scope and starts a new refreshSession on the
 * given AuthManager on each call.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope

internal class AwaitSessionLambda(
    private val authClient: AuthManager,
) : suspend (CoroutineScope) -> SessionRefreshResult {
    override suspend fun invoke(scope: CoroutineScope): SessionRefreshResult = authClient.refreshSession()
}
