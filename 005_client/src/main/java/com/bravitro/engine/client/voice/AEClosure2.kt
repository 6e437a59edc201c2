/*
 * Wraps a one-shot completion signal as a suspend lambda that takes a scope.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Suspends until [deferred] completes. */
internal class AEClosure2(private val deferred: CompletableDeferred<Unit>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Rethrows the deferred's exception if it completed exceptionally.
        deferred.await()
    }
}
