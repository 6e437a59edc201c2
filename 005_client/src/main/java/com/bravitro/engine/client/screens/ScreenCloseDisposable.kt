/*
 * Disposal result for a Compose effect: when the effect is disposed, it calls the controller's
 * onScreenClose.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult

class ScreenCloseDisposable(private val controller: WorkflowController) :
    DisposableEffectResult {
    override fun dispose() {
        controller.onScreenClose()
    }
}
