package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

/** Clears the screen panel by invoking the callback with null. */
internal class CallbackInvoker(
    private val callback: (ScreenPanel?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope is unused; this always clears the panel whenever it runs.
        callback(null)
    }
}
