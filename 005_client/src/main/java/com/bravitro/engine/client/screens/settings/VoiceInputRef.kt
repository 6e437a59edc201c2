package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.audio.VoiceInputMode

/**
 * Function object that forwards the chosen voice input mode to SettingsViewModel.
 */
internal class VoiceInputRef(private val target: SettingsViewModel): (VoiceInputMode) -> Unit {
    fun onVoiceInputChanged2(mode: VoiceInputMode) = target.onVoiceInputChanged(mode)
    override fun invoke(mode: VoiceInputMode) = onVoiceInputChanged2(mode)
}
