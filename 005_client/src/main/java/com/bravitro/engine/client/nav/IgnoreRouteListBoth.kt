/*
 * Completion callback that receives the new and old route stacks after navigation and does
 * nothing.
 */
package com.bravitro.engine.client.nav

class IgnoreRouteListBoth : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = ignoreRouteListBoth(newStack, oldStack)

    fun ignoreRouteListBoth(newStack: List<Routes>, oldStack: List<Routes>) {
        // No completion action.
    }
}
