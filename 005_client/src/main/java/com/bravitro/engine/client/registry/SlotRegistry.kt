package com.bravitro.engine.client.registry

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.ComponentContext
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.SlotId
import com.bravitro.engine.client.EngineState
import com.bravitro.engine.client.SlotIds

/**
 * Resolves a flavor spec into a [SlotTable] by merging the built-in
 * default composables with per-flavor overrides.
 */
public object SlotRegistry {

    /**
     * Each lambda ignores the ComponentContext; only contentBody reads the EngineState.
     */
    private val defaults:
        Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit> = mapOf(
        SlotIds.input           to @Composable { _: ComponentContext, _: EngineState -> DefaultInputSlot() },
        SlotIds.contentBody     to @Composable { _: ComponentContext, state: EngineState -> DefaultContentBodySlot(state) },
        SlotIds.header          to @Composable { _: ComponentContext, _: EngineState -> DefaultHeaderSlot() },
        SlotIds.navBar          to @Composable { _: ComponentContext, _: EngineState -> DefaultNavBarSlot() },
        SlotIds.sidePanel       to @Composable { _: ComponentContext, _: EngineState -> DefaultSidePanelSlot() },
        SlotIds.actionBar       to @Composable { _: ComponentContext, _: EngineState -> DefaultActionBarSlot() },
        SlotIds.paywall         to @Composable { _: ComponentContext, _: EngineState -> DefaultPaywallSlot() },
        SlotIds.emptyState      to @Composable { _: ComponentContext, _: EngineState -> DefaultEmptyStateSlot() },
        SlotIds.loadingIndicator to @Composable { _: ComponentContext, _: EngineState -> DefaultLoadingIndicatorSlot() },
    )

    /**
     * Throws [IllegalStateException] if the defaults lack an engine slot,
     * and [UnknownSlotException] if an override targets a slot the engine
     * does not know.
     *
     * @param spec The flavor spec being resolved.
     * @param defaultOverrides Overrides keyed by slot; defaults to empty.
     */
    public fun resolve(
        spec: ClientFlavorSpec,
        defaultOverrides: Map<SlotId, @Composable (ComponentContext, EngineState) -> Unit> = emptyMap(),
    ): SlotTable {
        // Checked on each call, not at init, so a missing default fails when resolving rather than
        // while loading the object. Any slot absent here would make SlotTable.slotFor throw at
        // render time.
        val missing = SlotIds.allSlots - defaults.keys
        if (missing.isNotEmpty()) error("SlotRegistry.defaults is missing entries for: ${missing.map { it.value }}")
        // Overrides may only replace engine slots; extra keys are rejected, so the table never
        // holds slots beyond SlotIds.allSlots.
        val unknownOverrides = defaultOverrides.keys - SlotIds.allSlots
        if (unknownOverrides.isNotEmpty()) throw UnknownSlotException(unknownOverrides)
        // Overrides come last so that `+` replaces the default for any slot the flavor supplies;
        // reversing the operands would silently discard every override. The defaults check above
        // guarantees every engine slot is present.
        return SlotTable(defaults + defaultOverrides)
    }
}
