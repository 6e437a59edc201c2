/*
 * Decodes a JSON-RPC response's result into an ImageGenerationStatus with the EngineJson instance.
 * It takes a CoroutineScope to fit its function type but does not use it.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class ImageGenerationStatusParser(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageGenerationStatus {
    /**
     * The non-null return type means a missing result is replaced with JsonNull and passed to the
     * decoder, not short-circuited here.
     */
    override suspend fun invoke(scope: CoroutineScope): ImageGenerationStatus =
        EngineJson.json().decodeFromJsonElement<ImageGenerationStatus>(response.result ?: JsonNull)
}
