/*
 * Does nothing with the new and old route stacks it receives as a navigation completion callback.
 */
package com.bravitro.engine.client.nav

class IgnoreRoutePair : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = ignoreRoutePair(newStack, oldStack)

    fun ignoreRoutePair(newStack: List<Routes>, oldStack: List<Routes>) {
        // No completion action.
    }
}
