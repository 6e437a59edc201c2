/*
 * Appends the held route after dropping every route of the same class, whatever its arguments; the
 * others keep their order.
 */
package com.bravitro.engine.client.nav

class ReplaceSameTypeTransform(private val element: Routes) : (List<Routes>) -> List<Routes> {

    override operator fun invoke(routes: List<Routes>): List<Routes> = replaceSameType(routes)

    fun replaceSameType(routes: List<Routes>): List<Routes> =
        routes
            .filterNot { it::class == element::class }
            .plus(element)
}
