/*
 * A flow collector that sets the shared Compose flag to false on every emission. The emitted value
 * itself is ignored.
 */
package com.bravitro.engine.client.nav

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ResetFlagCollector(private val flag: MutableState<Boolean>) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        flag.value = false
    }
}
