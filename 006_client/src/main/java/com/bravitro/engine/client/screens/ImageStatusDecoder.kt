/*
 * Turns a JSON-RPC response's result into an image generation status, using the codec settings
 * shared through JsonCodec.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the result of a [ClientJsonRpcResponse] into an [ImageGenerationStatus]. A missing
 * result is decoded as JSON null.
 */
class ImageStatusDecoder(
    private val response: ClientJsonRpcResponse,
) {

    suspend fun evaluate(scope: CoroutineScope): ImageGenerationStatus {
        val json = EngineJson.json()
        // A null result is not rejected here; it reaches the serializer as JSON null, so decoding
        // decides whether that is acceptable.
        val payload = response.result ?: JsonNull
        return json.decodeFromJsonElement(ImageGenerationStatus.serializer(), payload)
    }
}
