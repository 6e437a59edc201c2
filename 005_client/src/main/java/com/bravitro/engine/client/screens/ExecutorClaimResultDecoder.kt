/*
 * Turns a JSON-RPC response's result into an ExecutorClaimVerifyResponse. It is shaped as a
 * suspend function of a coroutine scope so it can be passed where such a block is expected, and
 * the scope itself is never read.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.executor.ExecutorClaimVerifyResponse
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializer

// Decodes the response's result (JSON null when absent) as an ExecutorClaimVerifyResponse.
class ExecutorClaimResultDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> ExecutorClaimVerifyResponse {
    override suspend fun invoke(scope: CoroutineScope): ExecutorClaimVerifyResponse {
        val codec = EngineJson.json()
        val obj = response.result ?: JsonNull
        // The serializer is picked by the declared return type from the codec's serializers
        // module, and the codec is fetched on every call.
        return codec.decodeFromJsonElement(deserializer = codec.serializersModule.serializer(), element = obj)
    }
}
