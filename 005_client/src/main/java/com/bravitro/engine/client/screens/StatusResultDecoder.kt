/*
 * Decodes the result element of a JSON-RPC response into an ImageGenerationStatus with the
 * EngineJson configuration, as a suspend function that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

internal class StatusResultDecoder(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageGenerationStatus {

    override suspend fun invoke(scope: CoroutineScope): ImageGenerationStatus {
        // If the response has no result, the decoder is given JsonNull instead.
        val element = response.result ?: JsonNull
        return EngineJson.json().decodeFromJsonElement<ImageGenerationStatus>(element)
    }
}
