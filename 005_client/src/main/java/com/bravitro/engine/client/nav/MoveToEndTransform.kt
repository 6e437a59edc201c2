/*
 * Moves the held route to the top of a route list, appending it if it was absent.
 */
package com.bravitro.engine.client.nav

class MoveToEndTransform(private val element: Routes) : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> = moveToEnd(routes)

    fun moveToEnd(routes: List<Routes>): List<Routes> {
        val reordered = routes.toMutableList()
        // Only the last occurrence is removed: moving A in [A, B, A, C] gives [A, B, C, A].
        val existingIndex = reordered.lastIndexOf(element)
        if (existingIndex >= 0) {
            reordered.removeAt(existingIndex)
        }
        reordered.add(element)
        return reordered
    }
}
