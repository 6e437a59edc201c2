package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * Decodes a generic RPC result to a [JsonElement], for results without a fixed type.
 */
public class JsonElementDecoder(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> JsonElement {
    /** Pull the raw [JsonElement] out of this response's `result`; a missing result becomes JSON null. */
    public override suspend fun invoke(scope: CoroutineScope): JsonElement =
        EngineJson.json.decodeFromJsonElement(JsonElement.serializer(), response.result ?: JsonNull)
}
