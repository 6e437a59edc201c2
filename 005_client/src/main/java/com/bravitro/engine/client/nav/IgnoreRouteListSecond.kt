/*
 * Completion callback that accepts the new and old route stacks and leaves both untouched, doing
 * nothing.
 */
package com.bravitro.engine.client.nav

class IgnoreRouteListSecond : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = ignoreRouteListSecond(newStack, oldStack)

    fun ignoreRouteListSecond(newStack: List<Routes>, oldStack: List<Routes>) {
        // No completion action.
    }
}
