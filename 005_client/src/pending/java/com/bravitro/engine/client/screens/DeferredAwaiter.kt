package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

/** Waits for [state]'s deferred to complete. */
class DeferredAwaiter(private val state: AppState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This suspends until the deferred completes; if it failed, its exception is rethrown
        // here.
        state.deferred.await()
    }
}
