/*
 * Decodes a JSON-RPC response's result into a CommandsListResponse when invoked, using the shared
 * EngineJson settings; the coroutine scope argument is not used.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.command.CommandsListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class CommandsListParser(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> CommandsListResponse {
    /**
     * An absent result decodes from JsonNull.
     */
    override suspend fun invoke(scope: CoroutineScope): CommandsListResponse =
        EngineJson.json.decodeFromJsonElement<CommandsListResponse>(response.result ?: JsonNull)
}
