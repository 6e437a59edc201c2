package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionCompactResult
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the `result` of a compact RPC response into a [SessionCompactResult].
 */
class SessionCompactDecoder(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> SessionCompactResult {
    /**
     * Pull the typed [SessionCompactResult] out of this response's `result` payload; a missing result
     * is decoded as JSON null.
     */
    override suspend fun invoke(scope: CoroutineScope): SessionCompactResult =
        EngineJson.json.decodeFromJsonElement(SessionCompactResult.serializer(), response.result ?: JsonNull)
}
