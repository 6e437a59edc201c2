/*
 * Reads the result field of a JSON-RPC response and decodes it into an ImageGenerationStatus with
 * EngineJson, as a suspend function that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

internal class ResponseHandler(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageGenerationStatus {

    override suspend fun invoke(scope: CoroutineScope): ImageGenerationStatus {
        // When the response carries no result, JsonNull is decoded in its place.
        val element = response.result ?: JsonNull
        return EngineJson.json().decodeFromJsonElement<ImageGenerationStatus>(element)
    }
}
