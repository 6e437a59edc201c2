/*
 * Adapts a plain callback into a suspending function of CoroutineScope.
 */
package com.bravitro.engine.client.screens.chat

import kotlinx.coroutines.CoroutineScope

internal class SessionCallbackCoroutine(
    private val callback: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is ignored.
        callback()
    }
}
