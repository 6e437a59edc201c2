/*
 * Counts flow emissions by adding one to a shared MutableIntState for each Unit received.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

internal class CounterCollector(private val counter: MutableIntState): FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        counter.intValue = counter.intValue + 1
    }
}
