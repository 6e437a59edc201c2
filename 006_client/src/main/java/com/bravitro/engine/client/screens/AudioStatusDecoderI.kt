/*
 * Suspending function object that wraps one RPC response and decodes its result into an
 * AudioGenerationStatus through the shared JsonCodec when called.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class AudioStatusDecoderI(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * Nothing is cached, so each call decodes again. A missing result reaches the serializer as
     * JsonNull, and the serializer alone decides the outcome.
     */
    override suspend operator fun invoke(scope: CoroutineScope): AudioGenerationStatus = EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), response.result ?: JsonNull)
}
