/*
 * Forwards the selected VoiceInputMode to the view model's onVoiceInputChanged handler.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.audio.VoiceInputMode

private fun VoiceInputAction(vm: SettingsViewModel, mode: VoiceInputMode) {
    vm.onVoiceInputChanged(mode)
}
