package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.DisposableEffectResult

/**
 * When the effect leaves composition, the selected section goes back to Destination.MAIN.
 */
class ResetSectionEffect(private val target: ProfileState): DisposableEffectResult {
    override fun dispose() {
        target.selectSection(Destination.MAIN)
    }
}
