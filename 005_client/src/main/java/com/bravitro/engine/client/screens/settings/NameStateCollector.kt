/*
 * Collects Destination values from a flow and writes each one's name into the shared state, so the
 * latest emission replaces earlier ones.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

internal class NameStateCollector(private val state: MutableState<String>): FlowCollector<Destination> {
    override suspend fun emit(value: Destination) {
        setStateName(state, value.name)
    }
}
