/*
 * Decodes a JSON-RPC client response's result into a HooksListResponse with the shared EngineJson
 * settings, exposed as a suspend function of a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.hook.HooksListResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class HooksListDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> HooksListResponse {

    /**
     * The scope argument is not used here.
     */
    override suspend fun invoke(
        scope: CoroutineScope,
    ): HooksListResponse {
        // A missing result is decoded as JSON null.
        val resultElement = response.result ?: JsonNull
        // The return type is non-null, so an element that doesn't fit HooksListResponse ends in an
        // exception from the decoder.
        return EngineJson.json.decodeFromJsonElement<HooksListResponse>(resultElement)
    }
}
