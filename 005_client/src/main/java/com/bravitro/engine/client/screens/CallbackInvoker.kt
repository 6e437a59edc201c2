/*
 * Wraps an optional no-argument callback as a suspend block taking a coroutine scope, which it
 * ignores.
 */
package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

internal class CallbackInvoker(private val callback: (() -> Unit)?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null callback makes the call do nothing.
        callback?.invoke()
    }
}
