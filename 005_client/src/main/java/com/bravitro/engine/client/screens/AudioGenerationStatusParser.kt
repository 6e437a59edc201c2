/*
 * Turns a JSON-RPC response's result into an AudioGenerationStatus using the Json instance from
 * EngineJson. The CoroutineScope parameter only fits the function type and is not used.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class AudioGenerationStatusParser(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * Replacing a null result with JsonNull lets the decode call run every time, so an empty reply
     * is reported by the decoder.
     */
    override suspend fun invoke(scope: CoroutineScope): AudioGenerationStatus =
        EngineJson.json().decodeFromJsonElement<AudioGenerationStatus>(response.result ?: JsonNull)
}
