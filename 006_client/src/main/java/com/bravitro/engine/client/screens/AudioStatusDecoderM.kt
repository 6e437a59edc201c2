/*
 * Suspending function object that wraps a single RPC response and, when called, decodes its result
 * into an AudioGenerationStatus using the shared JsonCodec.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class AudioStatusDecoderM(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * Every call decodes the result again. If result is null, JsonNull is decoded instead, so the
     * AudioGenerationStatus serializer settles the outcome.
     */
    override suspend operator fun invoke(scope: CoroutineScope): AudioGenerationStatus = EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), response.result ?: JsonNull)
}
