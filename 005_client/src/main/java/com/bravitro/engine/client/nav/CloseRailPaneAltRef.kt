package com.bravitro.engine.client.nav

/**
 * Function object that calls dismiss, the same call as CloseRailPaneRef.
 */
internal class CloseRailPaneAltRef(private val root: HomeTabsComponent) : () -> Unit {
    override fun invoke() = root.dismiss()
}
