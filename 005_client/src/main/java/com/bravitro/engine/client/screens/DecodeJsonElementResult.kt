/*
 * Decodes the result of a JSON-RPC response into a generic JsonElement using the engine's shared
 * Json configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/** Decodes a response's `result` as a raw JsonElement. */
class DecodeJsonElementResult(private val response: ClientJsonRpcResponse)
{
    fun decodeResult(): JsonElement
    {
        // A missing result decodes as JsonNull rather than failing.
        return EngineJson.json()
            .decodeFromJsonElement(JsonElement.serializer(), response.result ?: JsonNull)
    }
}
