package com.bravitro.engine.client.screens

import kotlinx.coroutines.CoroutineScope

/** Awaits the pending answer job, or yields null when there is none. */
internal class DeferredAwaitLambda(private val chat: ChatViewModel) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        // Null here means no job is pending. It is distinct from a job that completes with null.
        val deferred = chat.pendingAnswerJob() ?: return null
        return deferred.await()
    }
}
