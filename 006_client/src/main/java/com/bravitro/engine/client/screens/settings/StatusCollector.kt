/*
 * Mirrors a flow of voice-input modes into the component's content state, so the state holds the
 * most recently emitted mode.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.client.audio.VoiceInputMode
import kotlinx.coroutines.flow.FlowCollector

/** Copies each emitted mode into the voice-input state. */
internal class StatusCollector(
    private val component: AccountComponent,
) : FlowCollector<VoiceInputMode> {
    override suspend fun emit(value: VoiceInputMode) {
        component.updateState { withStatus(value, it) }
    }

    /**
     * Builds a copy with only voiceInput changed; every other field carries over.
     */
    private fun withStatus(status: VoiceInputMode, a: AccountState.Content): AccountState.Content =
        a.copy(voiceInput = status)
}
