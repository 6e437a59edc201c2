package com.bravitro.engine.client.nav

import com.arkivanov.decompose.value.Value

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Flow emitting `Unit` on every change of this [Value]. */
private fun <T : Any> Value<out T>.observeValue(): Flow<Unit> = callbackFlow {
    // The trySend result is ignored, so a signal is dropped when the buffer is full.
    val cancellation = subscribe { trySend(Unit) }
    // Unsubscribes when collection stops, so the Value stops calling this flow.
    awaitClose { cancellation.cancel() }
}
