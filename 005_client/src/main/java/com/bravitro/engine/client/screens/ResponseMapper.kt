/*
 * Maps the result of a JSON-RPC response to an ImageGenerationStatus through EngineJson decoding,
 * as a suspend function that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

internal class ResponseMapper(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageGenerationStatus {

    override suspend fun invoke(scope: CoroutineScope): ImageGenerationStatus {
        // A null result is replaced by JsonNull before decoding.
        val element = response.result ?: JsonNull
        return EngineJson.json().decodeFromJsonElement<ImageGenerationStatus>(element)
    }
}
