/*
 * Converts a JSON-RPC response's result into an untyped JsonElement through the shared codec's
 * Json instance.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/** Decodes the response's `result` (JSON null when absent) as a raw JSON element. */
internal class ResponseElementDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * Any element type is accepted, so an absent result comes back as JsonNull, not Kotlin null.
     */
    fun decode(): JsonElement = EngineJson.json().decodeFromJsonElement(JsonElement.serializer(),
        response.result ?: JsonNull)
}
