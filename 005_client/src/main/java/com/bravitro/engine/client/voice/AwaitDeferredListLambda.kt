/*
 * Adapts a Deferred list into a suspending function that ignores its scope and returns the awaited
 * list.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class AwaitDeferredListLambda(private val deferred: Deferred<List<String>>) : suspend (CoroutineScope) -> List<String> {
	override suspend fun invoke(scope: CoroutineScope): List<String> {
		return deferred.await()
	}
}
