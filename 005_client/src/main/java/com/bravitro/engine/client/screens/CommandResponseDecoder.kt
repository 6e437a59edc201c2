package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/** Decodes a command response's JSON-RPC result; a missing result is decoded as JSON null. */
internal class CommandResponseDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> CommandExecuteResponse {
    override suspend fun invoke(scope: CoroutineScope): CommandExecuteResponse {
        // A response without a result decodes as JSON null, so CommandExecuteResponse must accept
        // null or decoding throws.
        val payload = response.result ?: JsonNull
        return EngineJson.json.decodeFromJsonElement(CommandExecuteResponse.serializer(), payload)
    }
}
