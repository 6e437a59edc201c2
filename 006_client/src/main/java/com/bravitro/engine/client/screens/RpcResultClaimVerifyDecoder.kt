/*
 * Decodes the result field of a ClientJsonRpcResponse into an ExecutorClaimVerifyResponse through
 * the EngineJson.json() codec.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.executor.ExecutorClaimVerifyResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

class RpcResultClaimVerifyDecoder(private val response: ClientJsonRpcResponse) {

    /**
     * A missing result becomes JsonNull. Decoding errors are not caught here and reach the caller.
     */
    fun runCreated(): ExecutorClaimVerifyResponse =
        EngineJson.json().decodeFromJsonElement(
            ExecutorClaimVerifyResponse.serializer(),
            response.result ?: JsonNull,
        )
}
