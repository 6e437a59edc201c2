package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.voice.VoiceInputMode

/**
 * Function object that forwards the chosen voice input mode to ProfileState.
 */
internal class VoiceInputRef(private val target: ProfileState): (VoiceInputMode) -> Unit {
    fun onVoiceInputChanged2(mode: VoiceInputMode) = target.onVoiceInputChanged(mode)
    override fun invoke(mode: VoiceInputMode) = onVoiceInputChanged2(mode)
}
