package com.bravitro.engine.client.registry

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.EngineState

/**
 * Runtime dispatch table from [SlotId] to the composable that renders
 * that slot, as produced by [SlotRegistry.resolve]. Treat as immutable.
 */
@Immutable
public class SlotTable internal constructor(
    private val slots: Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit>,
) {
    /**
     * Returns the composable registered for [id]; throws
     * [IllegalStateException] if [id] is not in the table.
     */
    public fun slotFor(
        id: SlotId,
    ): @Composable (ComponentContext, EngineState) -> Unit =
        slots[id] ?: error("SlotId not in registry: ${id.value}")
}
