/*
 * Converts a JSON-RPC response's result element into a typed SessionMemoryResponse using the
 * shared JsonCodec configuration.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.SessionMemoryResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the RPC result into a [SessionMemoryResponse]; a missing
 * result is decoded as JSON null.
 */
class DecodeSessionMemoryLambda(
    private val response: ClientJsonRpcResponse,
) {
    /**
     * If the class serializer expects a JSON object, a missing result makes this call throw
     * instead of returning a value.
     */
    suspend fun runDecode(scope: CoroutineScope): SessionMemoryResponse = EngineJson.json().decodeFromJsonElement(
        SessionMemoryResponse.serializer(),
        response.result ?: JsonNull,
    )
}
