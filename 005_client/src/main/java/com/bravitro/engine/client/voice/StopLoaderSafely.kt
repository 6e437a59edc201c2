package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/**
 * Stops the loader without crashing if the platform loader failed.
 */
internal class StopLoaderSafely(private val callback: RecognitionCallback) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception from the callback is swallowed, so the caller continues even if the
        // platform side throws.
        runCatching { callback.onStart() }
    }
}
