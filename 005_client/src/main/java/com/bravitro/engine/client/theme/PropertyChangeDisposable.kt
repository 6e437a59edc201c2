/*
 * Ends a DisposableEffect by removing the listener for its key from the toolkit, so the
 * desktop-property subscription stops once the effect leaves composition.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.DisposableEffectResult
import java.awt.Toolkit
import java.beans.PropertyChangeListener

class PropertyChangeDisposable(
    private val toolkit: Toolkit,
    private val key: String,
    private val listener: PropertyChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        toolkit.removePropertyChangeListener(key, listener)
    }
}
