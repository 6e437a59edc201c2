/*
 * Suspend wrapper delegating to the root's backOrPop; the scope parameter is ignored.
 */
package com.bravitro.engine.client.nav

import kotlinx.coroutines.CoroutineScope

internal class NavigateBackLambda(private val root: EngineRootComponent) {
    suspend fun runSuspend(scope: CoroutineScope) {
        root.backOrPop()
    }
}
