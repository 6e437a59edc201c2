/*
 * Turns the result of a JSON-RPC response into an ImageBrief through the shared EngineJson
 * configuration, as a suspend function that takes a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

internal class ImageBriefDecoder(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> ImageBrief {

    override suspend fun invoke(scope: CoroutineScope): ImageBrief {
        // An absent result reaches the decoder as JsonNull, not as a Kotlin null.
        val element = response.result ?: JsonNull
        return EngineJson.json().decodeFromJsonElement<ImageBrief>(element)
    }
}
