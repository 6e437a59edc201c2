/*
 * Completion callback, passed when the entitlement handler pushes UpgradeRequired, that compares
 * the new stack's size with the old one's.
 */
package com.bravitro.engine.client.nav

class SizeGrowthChecker : (List<Routes>, List<Routes>) -> Unit {

    override operator fun invoke(newStack: List<Routes>, oldStack: List<Routes>) = checkSizeGrowth(newStack, oldStack)

    fun checkSizeGrowth(newStack: List<Routes>, oldStack: List<Routes>) {
        val appendedOnTop = newStack.size > oldStack.size
    }
}
