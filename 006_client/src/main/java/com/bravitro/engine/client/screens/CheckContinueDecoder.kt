/*
 * Turns the result of a JSON-RPC response into a CheckContinueResponse, using the shared
 * EngineJson configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.CheckContinueResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class CheckContinueDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * When the result is absent, JsonNull is passed instead, so the serializer sees an explicit
     * JSON null rather than a Kotlin null.
     */
    suspend fun decodeCheckContinueResponse(scope: CoroutineScope): CheckContinueResponse = EngineJson.json().decodeFromJsonElement(CheckContinueResponse.serializer(), response.result ?: JsonNull)
}
