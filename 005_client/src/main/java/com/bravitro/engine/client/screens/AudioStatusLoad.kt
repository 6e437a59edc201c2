/*
 * Holds one JSON-RPC response and, when invoked with a coroutine scope, decodes it into an audio
 * generation status.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Parses [AudioGenerationStatus] from an [ClientJsonRpcResponse] result.
 */
class AudioStatusLoad(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * A null result becomes JsonNull, so any failure on a missing result comes from the
     * serializer.
     */
    override suspend fun invoke(scope: CoroutineScope): AudioGenerationStatus = EngineJson.json().decodeFromJsonElement(
        AudioGenerationStatus.serializer(),
        response.result ?: JsonNull,
    )
}
