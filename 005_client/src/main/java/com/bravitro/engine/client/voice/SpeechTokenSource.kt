package com.bravitro.engine.client.voice

import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.flow.StateFlow

/**
 * The speech tokens the voice controllers ask for: the daemon's speech token call on the one HTTP
 * owner, [AccountStateStore.requestSpeechToken]. [listeningState] is whether AI use is permitted.
 */
class SpeechTokenSource(
    private val store: AccountStateStore,
    override val listeningState: StateFlow<Boolean>,
) : AudioCapture3 {
    override suspend fun prepare(startListening: Boolean): SpeechAccess = store.requestSpeechToken(startListening)

    /** Nothing is held between token requests. */
    override fun stop() {}
}
