/*
 * Converts a JSON-RPC response's result into a MemoryListResponse using EngineJson's Json
 * instance. It is a suspend function of a coroutine scope that it does not use.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class MemoryListDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> MemoryListResponse {
    override suspend fun invoke(scope: CoroutineScope): MemoryListResponse =
        EngineJson.json().decodeFromJsonElement<MemoryListResponse>(
            json = response.result ?: JsonNull,
        )
}
