/*
 * Looks up the composable registered for a slot id in a map fixed at construction, so each slot
 * renders through its one entry.
 */
package com.bravitro.engine.client.slots

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.ScreenState

/**
 * Maps each [SlotId] to the composable that renders it.
 */
@Immutable
public class SlotRegistry(
    private val slots: Map<SlotId, @Composable (ComponentContext, ScreenState) -> Unit>,
) {
    public fun getSlot(id: SlotId): @Composable (ComponentContext, ScreenState) -> Unit {
        // An unregistered id throws IllegalStateException rather than returning null, so every id
        // passed here must be in the map.
        return slots[id] ?: error("SlotId not in registry: ${id.value}")
    }
}
