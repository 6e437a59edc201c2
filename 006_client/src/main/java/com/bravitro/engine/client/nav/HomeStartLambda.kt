/*
 * Suspend lambda that ignores its coroutine scope and performs a single back-navigation on the
 * held navigator each time it is invoked.
 */
package com.bravitro.engine.client.nav

import kotlinx.coroutines.CoroutineScope

/** Pops the [navigator] back one step. */
internal class HomeStartLambda(private val navigator: EngineRootComponent) : suspend (CoroutineScope) -> Unit {
    suspend fun runSuspend(scope: CoroutineScope) {
        navigator.pop()
    }

    override suspend fun invoke(p1: CoroutineScope) = runSuspend(p1)
}
