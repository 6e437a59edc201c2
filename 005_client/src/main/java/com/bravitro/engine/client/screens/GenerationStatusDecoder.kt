/*
 * Decodes the result of a JSON-RPC response into an ImageGenerationStatus using the shared
 * EngineJson configuration, as a suspend function that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

internal class GenerationStatusDecoder(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageGenerationStatus {

    override suspend fun invoke(scope: CoroutineScope): ImageGenerationStatus {
        // A missing result is handed to the decoder as JsonNull rather than as a Kotlin null.
        val element = response.result ?: JsonNull
        return EngineJson.json().decodeFromJsonElement<ImageGenerationStatus>(element)
    }
}
