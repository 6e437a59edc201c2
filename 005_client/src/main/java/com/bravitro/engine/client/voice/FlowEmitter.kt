/*
 * A suspend function object that forwards every value of a ComposerCommands' activeState into the
 * collector, until that flow ends.
 */
package com.bravitro.engine.client.voice

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class FlowEmitter() : suspend (FlowCollector<Boolean>, ComposerCommands) -> Unit {
    public override suspend fun invoke(collector: FlowCollector<Boolean>, value: ComposerCommands): Unit =
        collector.emitAll(value.activeState)
}
