/*
 * Copies each emitted voice input mode into the settings state's item field, replacing the
 * previous value through updateState.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.audio.VoiceInputMode
import kotlinx.coroutines.flow.FlowCollector

internal class ItemUpdateCollector(
    private val settings: SettingsComponent,
) : FlowCollector<VoiceInputMode> {
    override suspend fun emit(value: VoiceInputMode) {
        settings.updateState { it.copy(item = value) }
    }
}
