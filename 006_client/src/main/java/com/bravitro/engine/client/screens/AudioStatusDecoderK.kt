/*
 * Suspending function object that holds one RPC response and, on invoke, decodes its result as an
 * AudioGenerationStatus with the shared JsonCodec.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class AudioStatusDecoderK(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * Each invoke decodes afresh. When result is null, JsonNull is decoded in its place, leaving
     * success or failure to the AudioGenerationStatus serializer.
     */
    override suspend operator fun invoke(scope: CoroutineScope): AudioGenerationStatus = EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), response.result ?: JsonNull)
}
