/*
 * Plain, non-suspend callable that forwards to the root's backOrPop navigation.
 */
package com.bravitro.engine.client.nav

internal class NavigateBackRef(private val receiver: EngineRootComponent) {
    fun navigateBack() {
        receiver.backOrPop()
    }
}
