/*
 * Wraps the callback's pause call as a suspend block.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Pauses the platform listener. */
internal class SetTrueLambda(
    private val callback: RecognitionCallback,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Pauses result delivery.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The scope argument is not used here.
        callback.setPaused(true)

    }


}
