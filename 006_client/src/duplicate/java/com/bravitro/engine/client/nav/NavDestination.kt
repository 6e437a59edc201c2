package com.bravitro.engine.client.nav

/** A single entry in the navigation hierarchy. */
sealed interface NavDestination {
    data class Pane(val pane: NavSection) : NavDestination
    data class Screen(val route: Routes) : NavDestination
    /**
     * readOnly defaults to false, so a Chat built from only an id is writable.
     */
    data class Chat(val sessionId: String, val readOnly: Boolean = false) : NavDestination
    data object Overlay : NavDestination
}
