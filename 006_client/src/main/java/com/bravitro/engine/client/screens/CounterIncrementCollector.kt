/*
 * Counts flow emissions: each Unit collected adds one to an integer Compose state.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

private class CounterIncrementCollector(private val counter: MutableIntState) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        counter.intValue = counter.intValue + 1
    }
}
