/*
 * Listener type that receives the new and old route lists after a navigation.
 */
package com.bravitro.engine.client.nav

internal class RouteStackComparator : (List<Routes>, List<Routes>) -> Unit {
    override fun invoke(new: List<Routes>, old: List<Routes>) {
        val added = new.size > old.size
    }
}
