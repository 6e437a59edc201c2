/*
 * Suspending callback that ignores its scope argument and returns the held deferred's purchase
 * outcome once it completes.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class AwaitDeferredLambda(private val deferred: Deferred<PurchaseOutcome>) : suspend (CoroutineScope) -> PurchaseOutcome {
    override suspend fun invoke(scope: CoroutineScope): PurchaseOutcome = deferred.await()
}
