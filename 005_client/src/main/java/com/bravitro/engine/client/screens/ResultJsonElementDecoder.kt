/*
 * Returns a JSON-RPC response's result as a raw JsonElement. It is shaped as a suspend function of
 * a coroutine scope, and the scope argument is ignored.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializer

// Decodes the response's result (JSON null when absent) as a JsonElement.
class ResultJsonElementDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> JsonElement {
    override suspend fun invoke(scope: CoroutineScope): JsonElement {
        val codec = EngineJson.json()
        val obj = response.result ?: JsonNull
        // An absent result comes back as JsonNull, not Kotlin null.
        return codec.decodeFromJsonElement(deserializer = codec.serializersModule.serializer(), element = obj)
    }
}
