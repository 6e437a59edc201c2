package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [action] when launched in a coroutine scope.
 */
internal class ScopedActionRunner(private val action: () -> Unit) {
    suspend fun execute(scope: CoroutineScope) {
        // The action runs directly in the calling coroutine, before execute returns.
        action()
    }
}
