/*
 * Reads the result of a JSON-RPC response as a MemoryDeleteResponse through EngineJson's Json
 * instance. It is a suspend function taking a coroutine scope, which it ignores.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.MemoryDeleteResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class MemoryDeleteDecoderAlt(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> MemoryDeleteResponse {
    override suspend fun invoke(scope: CoroutineScope): MemoryDeleteResponse =
        EngineJson.json().decodeFromJsonElement<MemoryDeleteResponse>(
            json = response.result ?: JsonNull,
        )
}
