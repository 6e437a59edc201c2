package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement

/**
 * Decodes the result of a JSON-RPC response into a raw [JsonElement].
 * A missing result is decoded as JSON null.
 */
internal class SessionResultDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> JsonElement {
    /**
     * The scope argument is ignored; decoding runs on the caller's coroutine. A JsonNull fallback
     * means a missing result yields JsonNull rather than throwing.
     */
    override suspend fun invoke(scope: CoroutineScope): JsonElement =
        EngineJson.json().decodeFromJsonElement(
            JsonElement.serializer(),
            response.result ?: kotlinx.serialization.json.JsonNull,
        )
}
