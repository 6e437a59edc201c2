/*
 * Invokes the recognition callback's stop hook as a suspend block.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Calls the callback's stop hook. */
internal class TriggerLambda(
    private val callback: RecognitionCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The scope is unused, and exceptions from onStop reach the caller uncaught.
        callback.onStop()
    }
}
