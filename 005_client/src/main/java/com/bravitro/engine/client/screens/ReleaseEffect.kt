package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult

/** Disposes the view model when the effect leaves composition. */
class ReleaseEffect(
    private val viewModel: PreviewViewModel
) : DisposableEffectResult {
    /**
     * Runs once when the effect leaves composition.
     */
    override fun dispose() = viewModel.dispose()
}
