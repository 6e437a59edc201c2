/*
 * Decodes the result of a JSON-RPC response into a JsonElement with JsonCodec's Json instance. It
 * is written as a suspend block over a coroutine scope, so it can be passed wherever such a block
 * is expected, such as to async.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.serialization.JsonCodec
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

class JsonResultDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> JsonElement {
    /**
     * A null result is passed on as JsonNull, which JsonElement's serializer accepts, so the call
     * returns JsonNull instead of failing.
     */
    override suspend fun invoke(scope: CoroutineScope): JsonElement =
        JsonCodec
            .json()
            .decodeFromJsonElement(
                JsonElement.serializer(),
                response.result ?: JsonNull,
            )
}
