package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Calls the callback's ready hook and returns the outcome as a [Result]. */
internal class DisposeResultLambda(
    private val callback: RecognitionCallback,
) : suspend (CoroutineScope) -> Result<Unit> {
    /**
     * Unlike the start hook, the failure is returned rather than dropped, so the caller can
     * inspect it.
     */
    override suspend operator fun invoke(scope: CoroutineScope): Result<Unit> =
        runCatching { callback.onReady() }


}
