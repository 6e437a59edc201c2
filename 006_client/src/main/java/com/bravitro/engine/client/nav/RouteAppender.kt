/*
 * Builds a stack transform that appends a route unless that route is already last; the stack must
 * not be empty.
 */
package com.bravitro.engine.client.nav

internal class RouteAppender(
    private val route: Routes,
) : (List<Routes>) -> List<Routes> {
    override fun invoke(old: List<Routes>): List<Routes> {
        // last() throws NoSuchElementException when the list is empty.
        val last = old.last()
        return if (last == route) {
            old
        } else {
            old + route
        }
    }
}
