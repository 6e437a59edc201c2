/*
 * Collects Boolean flow values and sets the shared visible state to false whenever true arrives;
 * false leaves it as it was.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class DgBClosure(private val visible: MutableState<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) visible.value = false
    }
}
