/*
 * Completion callback that checks whether the new route stack is shorter than the old one.
 */
package com.bravitro.engine.client.nav

class SizeOrderChecker : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = checkSizeOrder(newStack, oldStack)

    fun checkSizeOrder(newStack: List<Routes>, oldStack: List<Routes>) {
        val inserted = newStack.size < oldStack.size
    }
}
