/*
 * Defines a fixed set of slot identifiers, each built from an "engine."-prefixed string, and
 * gathers them in allSlots.
 */
package com.bravitro.engine.client

import com.bravitro.engine.api.client.SlotId

public object SlotIds {
    public val inputSlot: SlotId = SlotId("engine.input")
    public val contentBodySlot: SlotId = SlotId("engine.content_body")
    public val headerSlot: SlotId = SlotId("engine.header")
    public val navBarSlot: SlotId = SlotId("engine.nav_bar")
    public val sidePanelSlot: SlotId = SlotId("engine.side_panel")
    public val actionBarSlot: SlotId = SlotId("engine.action_bar")
    public val paywallSlot: SlotId = SlotId("engine.paywall")
    public val emptyStateSlot: SlotId = SlotId("engine.empty_state")
    public val loadingIndicatorSlot: SlotId = SlotId("engine.loading_indicator")

    /**
     * The set is listed by hand, so a new slot id is missing from allSlots until it is added here
     * as well.
     */
    public val allSlots: Set<SlotId> = setOf(
        inputSlot,
        contentBodySlot,
        headerSlot,
        navBarSlot,
        sidePanelSlot,
        actionBarSlot,
        paywallSlot,
        emptyStateSlot,
        loadingIndicatorSlot,
    )
}
