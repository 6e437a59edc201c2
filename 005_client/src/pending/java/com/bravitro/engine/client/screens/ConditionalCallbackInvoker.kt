package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

/** Clears the screen panel by invoking the callback with null, unless [suppressed]. */
internal class ConditionalCallbackInvoker(
    private val suppressed: Boolean,
    private val callback: (ScreenPanel?) -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With suppressed true the panel is left as it is; the flag is fixed at construction.
        if (!suppressed) callback(null)
    }
}
