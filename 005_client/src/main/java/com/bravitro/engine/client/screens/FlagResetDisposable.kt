/*
 * Disposal result for a Compose effect: when the effect is disposed, it sets the controller's flag
 * to false.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult

class FlagResetDisposable(private val controller: WorkflowController) : DisposableEffectResult {
    override fun dispose() {
        controller.setFlag(false)
    }
}
