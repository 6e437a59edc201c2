package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Runs the callback's start hook; a failure is caught and dropped. */
internal class ClearSessionLambda(
    private val callback: RecognitionCallback,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Any exception from onStart is swallowed, so a failing start hook never cancels the
        // surrounding coroutine.
        runCatching { callback.onStart() }
    }

}
