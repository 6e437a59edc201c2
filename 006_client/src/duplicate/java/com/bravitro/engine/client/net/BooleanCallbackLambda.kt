package com.bravitro.engine.client.net

import kotlinx.coroutines.CoroutineScope

/**
 * The scope is unused; the captured event and flag are passed unchanged.
 */
private class BooleanCallbackLambda(private val callback: (ClientEvent, Boolean) -> Unit, private val state: ClientEvent, private val flag: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(state, flag)
    }
}
