package com.bravitro.engine.client.screens

import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.nav.RailPane

/**
 * Function object forwarding a pane to toggleRailPane on the held component.
 */
internal class RailPaneToggleRef(private val _self: HomeTabsComponent) : (RailPane) -> Unit {
    fun onPaneToggle(pane: RailPane) {
        _self.toggleRailPane(pane)
    }

    override fun invoke(pane: RailPane) {
        onPaneToggle(pane)
    }
}
