/*
 * Returns a JSON-RPC response's result as a raw JsonElement. It is packaged as a suspend function
 * of a coroutine scope so callers can run it as a block, but the scope is never used.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializer

// Decodes the response's result (JSON null when absent) as a JsonElement.
class RawResultDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> JsonElement {
    override suspend fun invoke(scope: CoroutineScope): JsonElement {
        val codec = EngineJson.json()
        val obj = response.result ?: JsonNull
        // The JsonElement return type selects the serializer from the codec's module.
        return codec.decodeFromJsonElement(deserializer = codec.serializersModule.serializer(), element = obj)
    }
}
