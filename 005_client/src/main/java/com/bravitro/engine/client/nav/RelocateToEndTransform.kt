/*
 * Relocates the held route to the end of a route list, adding it if absent.
 */
package com.bravitro.engine.client.nav

class RelocateToEndTransform(private val element: Routes) : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> = relocateToEnd(routes)

    fun relocateToEnd(routes: List<Routes>): List<Routes> {
        val relocated = routes.toMutableList()
        // Only the last match is removed, so relocating A in [A, B, A] yields [A, B, A].
        val firstIndex = relocated.lastIndexOf(element)
        if (firstIndex >= 0) {
            relocated.removeAt(firstIndex)
        }
        relocated.add(element)
        return relocated
    }
}
