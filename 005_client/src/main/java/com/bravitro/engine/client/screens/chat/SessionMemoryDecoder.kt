/*
 * Suspending function object that deserializes a JSON-RPC response's result into a
 * SessionMemoryResponse through EngineJson.json(); an absent result is replaced by JsonNull, so
 * decoding throws rather than yielding an empty object.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.SessionMemoryResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class SessionMemoryDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> SessionMemoryResponse {
    override suspend fun invoke(scope: CoroutineScope): SessionMemoryResponse =
        EngineJson
            .json()
            .decodeFromJsonElement<SessionMemoryResponse>(response.result ?: JsonNull)
}
