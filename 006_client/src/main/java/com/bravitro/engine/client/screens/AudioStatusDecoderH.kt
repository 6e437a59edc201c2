/*
 * Suspending function object that keeps one RPC response and, when invoked, decodes its result
 * into an AudioGenerationStatus with the shared JsonCodec.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class AudioStatusDecoderH(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * Decoding repeats on each call. A null result is passed as JsonNull, so the
     * AudioGenerationStatus serializer decides whether that fails.
     */
    override suspend operator fun invoke(scope: CoroutineScope): AudioGenerationStatus = EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), response.result ?: JsonNull)
}
