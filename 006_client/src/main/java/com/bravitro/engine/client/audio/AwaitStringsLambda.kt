/*
 * Suspends until the deferred phrase list completes and returns it, throwing whatever failed the
 * deferred.
 */
package com.bravitro.engine.client.audio

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/** Awaits the deferred phrases. */
internal class AwaitStringsLambda(private val whisperDeferred: Deferred<List<String>>) {
  suspend operator fun invoke(it: CoroutineScope): List<String> = whisperDeferred.await()
}
