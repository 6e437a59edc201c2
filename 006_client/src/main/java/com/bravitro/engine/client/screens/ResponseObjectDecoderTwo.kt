/*
 * Converts a JSON-RPC response's result into a JsonObject through the shared codec's Json
 * instance.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/** Decodes the response's `result` (JSON null when absent) as a JSON object. */
internal class ResponseObjectDecoderTwo(private val response: ClientJsonRpcResponse) {
    /**
     * An absent result is handed over as JsonNull, so the serializer always receives an element.
     */
    fun decode(): JsonObject = EngineJson.json().decodeFromJsonElement(JsonObject.serializer(),
        response.result ?: JsonNull)
}
