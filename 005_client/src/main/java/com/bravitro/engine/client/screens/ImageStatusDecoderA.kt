/*
 * Decodes a JSON-RPC response's result into an ImageGenerationStatus with EngineJson, as a
 * suspending function that takes a CoroutineScope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class ImageStatusDecoderA(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageGenerationStatus {
    /**
     * The scope is ignored; a null result reaches the serializer as JsonNull, so the serializer
     * decides how an absent result fails.
     */
    override suspend fun invoke(scope: CoroutineScope): ImageGenerationStatus =
        EngineJson.json().decodeFromJsonElement(
            ImageGenerationStatus.serializer(),
            response.result ?: JsonNull,
        )
}
