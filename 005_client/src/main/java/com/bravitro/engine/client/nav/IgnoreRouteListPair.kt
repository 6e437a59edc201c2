/*
 * Completion callback with the new-stack and old-stack signature; it ignores both lists and does
 * nothing.
 */
package com.bravitro.engine.client.nav

class IgnoreRouteListPair : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = ignoreRouteListPair(newStack, oldStack)

    fun ignoreRouteListPair(newStack: List<Routes>, oldStack: List<Routes>) {
        // No completion action.
    }
}
