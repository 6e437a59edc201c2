package com.bravitro.engine.client.nav

/**
 * Function object that calls closeRailPane on the given HomeTabsComponent.
 */
internal class CloseRailPaneRef(private val root: HomeTabsComponent) : () -> Unit {
    override fun invoke() = root.closeRailPane()
}
