/*
 * Effect cleanup that tells the command submitter its screen was disposed, on leaving composition.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult

private class SessionDisposer(private val submitter: WorkflowController) : DisposableEffectResult {
    override fun dispose() { submitter.onScreenDisposed() }
}
