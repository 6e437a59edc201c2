/*
 * Suspending function object that stores one RPC response and decodes its result into an
 * AudioGenerationStatus via the shared JsonCodec whenever invoked.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class AudioStatusDecoderL(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> AudioGenerationStatus {
    /**
     * No decoded value is kept between calls. A null result is swapped for JsonNull, and the
     * serializer decides whether that decodes or fails.
     */
    override suspend operator fun invoke(scope: CoroutineScope): AudioGenerationStatus = EngineJson.json().decodeFromJsonElement(AudioGenerationStatus.serializer(), response.result ?: JsonNull)
}
