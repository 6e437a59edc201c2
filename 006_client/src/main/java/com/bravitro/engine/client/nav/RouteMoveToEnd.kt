/*
 * Builds a stack transform that moves a route to the top, adding it if it was absent.
 */
package com.bravitro.engine.client.nav

internal class RouteMoveToEnd(
    private val route: Routes
) : (List<Routes>) -> List<Routes> {
    override fun invoke(old: List<Routes>): List<Routes> {
        val working = old.toMutableList()
        // Only the last occurrence is removed, so any earlier copies stay in place.
        val idx = working.lastIndexOf(route)
        if (idx >= 0) working.removeAt(idx)
        working.add(route)
        return working
    }
}
