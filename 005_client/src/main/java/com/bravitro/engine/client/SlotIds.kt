/*
 * Names the engine's fixed layout slots as SlotId values with the "engine." prefix and collects
 * all nine in allSlots, which has to be updated by hand whenever a slot is added.
 */
package com.bravitro.engine.client

import com.bravitro.engine.api.client.SlotId

/** Well-known slot IDs used by the engine. */
object SlotIds {
    val input = SlotId("engine.input")
    val contentBody = SlotId("engine.content_body")
    val header = SlotId("engine.header")
    val navBar = SlotId("engine.nav_bar")
    val sidePanel = SlotId("engine.side_panel")
    val actionBar = SlotId("engine.action_bar")
    val paywall = SlotId("engine.paywall")
    val emptyState = SlotId("engine.empty_state")
    val loadingIndicator = SlotId("engine.loading_indicator")

    /**
     * Every slot above appears here once; a new slot left out is missing from allSlots.
     */
    val allSlots: Set<SlotId> = setOf(
        input, contentBody, header, navBar, sidePanel,
        actionBar, paywall, emptyState, loadingIndicator,
    )
}
