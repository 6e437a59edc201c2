package com.bravitro.engine.client.voice

import co.touchlab.kermit.Logger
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

    /** A token's streamed time goes to the log (the daemon names no usage route). */
    override fun record(label: String, ms: Long) = Logger.withTag("Voice").i { "[VOICE] speech token $label streamed ${ms}ms" }
}
