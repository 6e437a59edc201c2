/*
 * Suspends the calling coroutine until the phrase collector's finished deferred completes.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

/** Suspend until the phrase collector's deferred completes. */
internal class AwaitDeferredLambda(
    private val collector: ConversationController.PhraseCollector,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // If the deferred completed exceptionally, await rethrows that exception.
        collector.finished.await()
    }
}
