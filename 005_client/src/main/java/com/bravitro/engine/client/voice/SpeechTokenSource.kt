package com.bravitro.engine.client.voice

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.speech.SpeechTokenResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.coroutines.flow.StateFlow

/**
 * The speech token call: `POST /v1/speech/token` on the daemon's HTTP client grants a short-lived
 * token for the speech service. [listeningState] is whether AI use is permitted.
 */
class SpeechTokenSource(
    private val http: HttpClient,
    override val listeningState: StateFlow<Boolean>,
) : AudioCapture3 {
    override suspend fun prepare(startListening: Boolean): SpeechAccess {
        val response = http.post("/v1/speech/token")
        if (!response.status.isSuccess()) return SpeechAccess.Refused("speech-token HTTP ${response.status.value}")
        return SpeechAccess.Granted(EngineJson.json.decodeFromString<SpeechTokenResponse>(response.bodyAsText()))
    }

    /** Nothing is held between token requests. */
    override fun stop() {}
}
