package com.bravitro.engine.client.screens.settings

import androidx.compose.runtime.DisposableEffectResult

/**
 * When the effect leaves composition, the selected section goes back to Screen.MAIN.
 */
internal class ResetSectionEffect(private val target: SettingsViewModel): DisposableEffectResult {
    override fun dispose() {
        target.setTab(Screen.MAIN)
    }
}
