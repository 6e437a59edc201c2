/*
 * Returns the untyped result tree of a JSON-RPC reply for callers that inspect it without a fixed
 * type.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the result of a JSON-RPC response as a [JsonElement] with the shared [JsonCodec] configuration.
 * A missing result is decoded as JSON null.
 */
class JsonResultDecoder(private val response: ClientJsonRpcResponse) {
    suspend fun runSuspended(): JsonElement {
        // With the JsonElement serializer, a missing result comes back as JsonNull instead of
        // failing.
        val element = response.result ?: JsonNull
        val json = EngineJson.json()
        return json.decodeFromJsonElement(JsonElement.serializer(), element)
    }
}
