/*
 * Suspends the caller until the wrapped deferred completes, then returns its refresh status or
 * rethrows its failure.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Awaits [deferred] inside a scoped coroutine lambda.
 */
internal class DeferredAwaitCoroutine(
    private val deferred: Deferred<TokenRefreshStatus>,
) {
    suspend fun runWith(scope: CoroutineScope): TokenRefreshStatus = deferred.await()
}
