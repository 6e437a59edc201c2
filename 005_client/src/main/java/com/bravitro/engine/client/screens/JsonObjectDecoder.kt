/*
 * Returns the result of one JSON-RPC response as a raw JsonObject, decoded through
 * EngineJson.json(), so callers can read fields without a typed response class.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

class JsonObjectDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> JsonObject {
    /**
     * A null result becomes JsonNull, which the JsonObject serializer then has to accept or
     * reject.
     */
    override suspend operator fun invoke(scope: CoroutineScope): JsonObject =
        EngineJson.json().decodeFromJsonElement(
            JsonObject.serializer(),
            response.result ?: JsonNull,
        )
}
