package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Starts recognition with the cached token and region, leaving the last option at its default. */
internal class LoadRegionAsync(
    private val callback: RecognitionCallback,
    private val cached: CachedToken,
    private val list: List<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Token and region both come from the same cached response, so they always match each
        // other.
        callback.recognize(cached.response.token, cached.response.region, list)
    }
}
