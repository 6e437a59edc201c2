/*
 * No-op completion callback: it takes the new and old route stacks and performs no action.
 */
package com.bravitro.engine.client.nav

class IgnoreRouteListNested : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = ignoreRouteListNested(newStack, oldStack)

    fun ignoreRouteListNested(newStack: List<Routes>, oldStack: List<Routes>) {
        // No completion action.
    }
}
