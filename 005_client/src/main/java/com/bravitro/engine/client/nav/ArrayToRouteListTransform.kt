/*
 * Discards the incoming route list and returns the held array's routes, in array order, as a list.
 */
package com.bravitro.engine.client.nav

class ArrayToRouteListTransform(private val elements: Array<Routes>) : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> = arrayToRouteList(routes)

    fun arrayToRouteList(routes: List<Routes>): List<Routes> = elements.toList()
}
