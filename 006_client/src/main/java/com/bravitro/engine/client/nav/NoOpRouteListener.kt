/*
 * Navigation completion callback that ignores both the new and old stacks.
 */
package com.bravitro.engine.client.nav

internal class NoOpRouteListener : (List<Routes>, List<Routes>) -> Unit {
    override fun invoke(p1: List<Routes>, p2: List<Routes>) {}
}
