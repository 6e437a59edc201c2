/*
 * A suspend function object that builds a flow from a ComposerCommands through transform and
 * forwards every value into the collector.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class CollectFlow<T>(private val transform: (composer: ComposerCommands) -> Flow<T>) :
    suspend (FlowCollector<T>, ComposerCommands) -> Unit {
    /**
     * emitAll suspends until the transformed flow completes, so the values arrive in their
     * original order.
     */
    public override suspend fun invoke(collector: FlowCollector<T>, composer: ComposerCommands): Unit =
        collector.emitAll(transform(composer))
}
