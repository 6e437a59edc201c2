/*
 * Wraps a Deferred refresh result as a suspend CoroutineScope lambda; the scope argument is
 * unused, and await rethrows any failure.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class AwaitDeferredLambda(
    private val deferred: Deferred<SessionRefreshResult>,
) : suspend (CoroutineScope) -> SessionRefreshResult {
    override suspend fun invoke(scope: CoroutineScope): SessionRefreshResult = deferred.await()
}
