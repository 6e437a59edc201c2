package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

/**
 * Invokes [callback] with the captured [state] and [flag] when launched
 * in a coroutine scope.
 */
internal class FlagNotifier(
    private val callback: (SubscriptionState, Boolean) -> Unit,
    private val state: SubscriptionState,
    private val flag: Boolean,
) {
    suspend fun execute(scope: CoroutineScope) {
        // The callback runs inline with the values captured at construction, not current ones.
        callback(state, flag)
    }
}
