package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Tells the platform loader to stop. */
internal class StopLoader(private val callback: RecognitionCallback) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Unlike StopLoaderSafely, a throw here reaches the caller.
        callback.onStart()
    }
}
