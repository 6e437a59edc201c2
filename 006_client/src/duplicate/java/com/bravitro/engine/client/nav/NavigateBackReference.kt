/*
 * Lets callers trigger navigateBack through a small object bound to one Navigator.
 */
package com.bravitro.engine.client.nav

/** Bound reference to [Navigator.navigateBack]. */
internal class NavigateBackReference(private val navigator: Navigator) {
    fun goBack() {
        navigator.navigateBack()
    }
}
