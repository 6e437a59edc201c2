package com.bravitro.engine.client.screens

import com.bravitro.engine.client.nav.HomeTabsComponent
import com.bravitro.engine.client.nav.NavDestination

/**
 * Function object forwarding a pane to toggleSelection on the held component.
 */
internal class RailPaneToggleRef(private val _self: HomeTabsComponent) : (NavDestination) -> Unit {
    fun onPaneToggle(pane: NavDestination) {
        _self.toggleSelection(pane)
    }

    override fun invoke(pane: NavDestination) {
        onPaneToggle(pane)
    }
}
