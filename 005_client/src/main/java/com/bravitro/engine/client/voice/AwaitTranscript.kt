/*
 * A suspend function object that waits for the controller's pending lookup and wraps the result in
 * a LookupResult.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope

internal class AwaitTranscript(private val controller: DictationController) :
    suspend (CoroutineScope) -> DictationController.LookupResult {
    override suspend fun invoke(scope: CoroutineScope): DictationController.LookupResult {
        // Suspends until pendingLookup yields its value.
        val r = controller.pendingLookup.await()
        return DictationController.LookupResult(r)
    }
}
