/*
 * Travels in a coroutine context so that code running under it can find it by its companion key:
 * one side increments the counter, and another suspends until the counter turns positive or a
 * timeout passes.
 */
package com.bravitro.engine.client.net

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** Coroutine context element holding a counter that can be incremented and awaited. */
class PendingRequest : CoroutineContext.Element {
    private val failureCountState = MutableStateFlow(0)

    /** Current value of the counter. */
    val failureCountFlow: StateFlow<Int> = failureCountState.asStateFlow()

    fun incrementFailures() {
        failureCountState.value = failureCountState.value + 1
    }

    /** Waits up to [timeoutMillis] for the counter to become positive; true if it did in time. */
    suspend fun awaitPositiveCount(timeoutMillis: Long): Boolean =
        withTimeoutOrNull(timeoutMillis) { failureCountFlow.first { it > 0 } } != null

    /**
     * Returning the companion lets context[PendingRequest] find this element, and a later one
     * replaces it when contexts are combined.
     */
    override val key: CoroutineContext.Key<*>
        get() = Key

    companion object Key : CoroutineContext.Key<PendingRequest>
}
