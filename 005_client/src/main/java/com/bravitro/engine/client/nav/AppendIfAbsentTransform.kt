/*
 * Appends the held route to a route list unless the last route already equals it; earlier equal
 * routes are not checked.
 */
package com.bravitro.engine.client.nav

class AppendIfAbsentTransform(private val element: Routes) : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> = appendIfAbsent(routes)

    fun appendIfAbsent(routes: List<Routes>): List<Routes> {
        val currentSize = routes.last()
        return if (currentSize == element) routes else routes + element
    }
}
