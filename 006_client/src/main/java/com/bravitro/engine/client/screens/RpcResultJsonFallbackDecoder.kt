/*
 * Decodes the result of a ClientJsonRpcResponse into a JsonElement, in the same way as
 * RpcResultJsonElementDecoder.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/** Декодирует `result` ответа JSON-RPC; отсутствующий результат считается `JsonNull`. */
class RpcResultJsonFallbackDecoder(private val response: ClientJsonRpcResponse) {

    /**
     * JsonElement.serializer() accepts objects, arrays, primitives and JsonNull alike, so the
     * shape of the result never matters.
     */
    fun runCreated(): JsonElement =
        EngineJson.json().decodeFromJsonElement(
            JsonElement.serializer(),
            response.result ?: JsonNull,
        )
}
