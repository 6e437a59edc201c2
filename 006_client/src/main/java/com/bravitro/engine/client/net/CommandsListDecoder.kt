/*
 * Decodes the held JSON-RPC response's result into a CommandsListResponse through the shared
 * engine JSON codec.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.command.CommandsListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class CommandsListDecoder(private val response: ClientJsonRpcResponse) {
    // A missing result is decoded as JSON null.
    operator fun invoke(scope: CoroutineScope): CommandsListResponse {
        val codec = EngineJson.json()
        val element = response.result ?: JsonNull
        // A JsonNull or wrongly shaped element throws a serialization exception here instead of
        // producing a response.
        return codec.decodeFromJsonElement(CommandsListResponse.serializer(), element)
    }
}
