/*
 * Replaces the whole route list with the held array's routes, ignoring the incoming list.
 */
package com.bravitro.engine.client.nav

class ArrayToListTransform(private val elements: Array<Routes>) : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> = arrayToList(routes)

    fun arrayToList(routes: List<Routes>): List<Routes> = elements.toList()
}
