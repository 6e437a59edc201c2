/*
 * Turns a JSON-RPC response's result into a JsonObject using the shared codec's configured Json
 * instance.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

/** Decodes the response's `result` (JSON null when absent) as a JSON object. */
internal class ResponseObjectDecoderOne(private val response: ClientJsonRpcResponse) {
    /**
     * A missing result is passed to the serializer as JSON null, never as a Kotlin null.
     */
    fun decode(): JsonObject = EngineJson.json().decodeFromJsonElement(JsonObject.serializer(),
        response.result ?: JsonNull)
}
