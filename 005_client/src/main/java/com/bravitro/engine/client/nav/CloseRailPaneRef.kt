package com.bravitro.engine.client.nav

/**
 * Function object that calls dismiss on the given HomeTabsComponent.
 */
internal class CloseRailPaneRef(private val root: HomeTabsComponent) : () -> Unit {
    override fun invoke() = root.dismiss()
}
