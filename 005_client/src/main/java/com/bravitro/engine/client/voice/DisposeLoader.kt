/*
 * Adapts a RecognitionCallback into a suspend function of a scope that ignores the scope and calls
 * onStop.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Disposes the platform loader. */
internal class DisposeLoader(private val callback: RecognitionCallback) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback.onStop()
    }
}
