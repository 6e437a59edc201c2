/*
 * Turns the result field of a ClientJsonRpcResponse into a generic JsonElement tree, using the
 * codec that EngineJson.json() returns.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/** Декодирует `result` ответа JSON-RPC; отсутствующий результат считается `JsonNull`. */
class RpcResultJsonElementDecoder(private val response: ClientJsonRpcResponse) {

    /**
     * Nothing is cached, so each call decodes response.result again.
     */
    fun runCreated(): JsonElement =
        EngineJson.json().decodeFromJsonElement(
            JsonElement.serializer(),
            response.result ?: JsonNull,
        )
}
