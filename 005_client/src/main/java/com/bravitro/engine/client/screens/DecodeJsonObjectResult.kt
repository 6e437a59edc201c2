/*
 * Decodes a JSON-RPC response's result into a JsonObject with the engine's shared Json setup.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/** Decodes a response's `result` as a JsonObject. */
class DecodeJsonObjectResult(private val response: ClientJsonRpcResponse)
{
    fun decodeResult(): JsonObject
    {
        // A null result is handed to the serializer as JsonNull.
        return EngineJson.json()
            .decodeFromJsonElement(JsonObject.serializer(), response.result ?: JsonNull)
    }
}
